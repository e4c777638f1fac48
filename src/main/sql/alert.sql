-- The alert database of the sample event attd17 (asset data/alert.jet; the server sends it zipped as alert.zip).
-- .ci/aapt.sh builds it with python3's sqlite3 into target/assets/data/alert.jet.
-- AlertTable reads table "alert" (a media row plus device and usertype, see Data/AlertData) and
-- alert_version. An alert shows while now (conference time) is between starttime and endtime
-- (YYYY-MM-DD HH:MM:SS); type "alert" is a message, "ad" a banner image linking to mediaurl.
-- Empty device and usertype: every device and user. Colours are RRGGBB without '#'.
-- A notification is set up for each alert of type "alert" that starts later (AlertDataMgr): at its start
-- time (an alarm), or, if mediaicon is a geofence urn:norbera:all:location:gps:<latitude>|<longitude>|<radius m>,
-- when the device enters the circle after the start time; it shows on the home page only while the device is inside.
CREATE TABLE alert(confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT, color TEXT, height INTEGER, width INTEGER, device TEXT, usertype TEXT);
INSERT INTO alert VALUES('attd17','al1','Welcome to ATTD 2017','2017-02-01 00:00:00','2099-12-31 23:59:59','Registration opens at 08:00 in the foyer of the Congress Centre.','alert','','','',1,'1','FFF3CD',0,0,'','');
INSERT INTO alert VALUES('attd17','al2','GlucoTech','2017-02-01 00:00:00','2099-12-31 23:59:59','Visit GlucoTech at Booth 2.','ad','urn:norbera:all:exhibitors:id:o2','http://127.0.0.1:18642/doc/clients/norbera/attd17/event_images/ad_banner.png','',2,'1','FFFFFF',80,320,'','');
INSERT INTO alert VALUES('attd17','al3','Lunch is served','2017-02-15 12:00:00','2017-02-15 13:30:00','Lunch is served in the exhibition hall until 13:30.','alert','','','',3,'1','FFF3CD',0,0,'','');
INSERT INTO alert VALUES('attd17','al4','Welcome to the Congress Centre','2017-02-15 08:00:00','2017-02-16 18:00:00','Pick up your badge at the registration desk in the foyer.','alert','','','urn:norbera:all:location:gps:48.8785|2.2832|200',4,'1','FFF3CD',0,0,'','');

CREATE TABLE alert_version(version INTEGER);
INSERT INTO alert_version VALUES(1);
