-- The content database of the sample event attd17 (asset data/course_0.jet, manifest item "course").
-- .ci/aapt.sh builds it with python3's sqlite3 into target/assets/data/course_0.jet.
-- Table and column names are the ones Table/* and Data/* read; where a Data class reads a row by
-- position (CategoriesData, MapsData, MapFilesData, BlocksData, DefinesData, CustomData) the column
-- order below is the order it reads. Index tables join their main table on its primary key column.
-- Top-level sessions have parent = ''; sub-sessions name their parent session.
-- Dates are YYYY-MM-DD, times HH:MM:SS. Category names (categories.name) are the values of
-- agenda_category_index.categoryid and blocks.categoryid; exhibitor categories are exhibitors.type.

-- Tracks
CREATE TABLE categories(confid TEXT, categoryid TEXT, name TEXT, color TEXT, position INTEGER, active TEXT, version TEXT, proof_version TEXT);
INSERT INTO categories VALUES('attd17','1','Keynotes','#1B5E8C',1,'1','0','0');
INSERT INTO categories VALUES('attd17','2','Clinical Research','#2E7D32',2,'1','0','0');
INSERT INTO categories VALUES('attd17','3','Technology','#C62828',3,'1','0','0');
INSERT INTO categories VALUES('attd17','4','Workshops','#6A1B9A',4,'1','0','0');

-- Sessions
CREATE TABLE agenda(confid TEXT, sessionid TEXT PRIMARY KEY, sessnum TEXT, title TEXT, description TEXT, start TEXT, stop TEXT, location TEXT, active TEXT, parent TEXT DEFAULT '', date TEXT, edited INTEGER, added INTEGER);
INSERT INTO agenda VALUES('attd17','s1001','K1','Opening Keynote: Closing the Loop','How automated insulin delivery moved from the lab to daily life.','09:00:00','10:00:00','Hall A','1','','2017-02-15',0,0);
INSERT INTO agenda VALUES('attd17','s1002','C1','Continuous Glucose Monitoring in Practice','Two talks on using CGM data in the clinic.','10:30:00','12:00:00','Room 101','1','','2017-02-15',0,0);
INSERT INTO agenda VALUES('attd17','s1003','C1.1','CGM Accuracy: Lessons from Trials','What recent trials tell us about sensor accuracy.','10:30:00','11:15:00','Room 101','1','s1002','2017-02-15',0,0);
INSERT INTO agenda VALUES('attd17','s1004','C1.2','CGM in Children','Sensor wear and alarms in paediatric care.','11:15:00','12:00:00','Room 101','1','s1002','2017-02-15',0,0);
INSERT INTO agenda VALUES('attd17','s1005','W1','Insulin Pump Hands-on Workshop','Set up and adjust a pump with the help of the trainers.','13:30:00','15:00:00','Room 102','1','','2017-02-15',0,0);
INSERT INTO agenda VALUES('attd17','s1006','T1','Algorithms for the Artificial Pancreas','Control algorithms compared.','13:30:00','15:00:00','Room 101','1','','2017-02-15',0,0);
INSERT INTO agenda VALUES('attd17','s2001','K2','Keynote: Digital Health and Diabetes','Apps, data and the patient in the middle.','09:00:00','10:00:00','Hall A','1','','2017-02-16',0,0);
INSERT INTO agenda VALUES('attd17','s2002','T2','Smart Pens and Data Platforms','Two talks on connected devices.','10:30:00','12:00:00','Room 102','1','','2017-02-16',0,0);
INSERT INTO agenda VALUES('attd17','s2003','T2.1','Connected Insulin Pens','Dose logging without a pump.','10:30:00','11:15:00','Room 102','1','s2002','2017-02-16',0,0);
INSERT INTO agenda VALUES('attd17','s2004','T2.2','Data Platforms for Clinics','Bringing device data into the clinic.','11:15:00','12:00:00','Room 102','1','s2002','2017-02-16',0,0);
INSERT INTO agenda VALUES('attd17','s2005','K3','Closing Remarks','Summary and awards.','12:15:00','12:45:00','Hall A','1','','2017-02-16',0,0);

CREATE TABLE agenda_category_index(sessionid TEXT, categoryid TEXT, position INTEGER);
INSERT INTO agenda_category_index VALUES('s1001','Keynotes',1);
INSERT INTO agenda_category_index VALUES('s1002','Clinical Research',2);
INSERT INTO agenda_category_index VALUES('s1003','Clinical Research',2);
INSERT INTO agenda_category_index VALUES('s1004','Clinical Research',2);
INSERT INTO agenda_category_index VALUES('s1005','Workshops',4);
INSERT INTO agenda_category_index VALUES('s1006','Technology',3);
INSERT INTO agenda_category_index VALUES('s2001','Keynotes',1);
INSERT INTO agenda_category_index VALUES('s2002','Technology',3);
INSERT INTO agenda_category_index VALUES('s2003','Technology',3);
INSERT INTO agenda_category_index VALUES('s2004','Technology',3);
INSERT INTO agenda_category_index VALUES('s2005','Keynotes',1);

CREATE TABLE agenda_speaker_index(sessionid TEXT, personid TEXT, position INTEGER);
INSERT INTO agenda_speaker_index VALUES('s1001','p1',1);
INSERT INTO agenda_speaker_index VALUES('s1003','p2',1);
INSERT INTO agenda_speaker_index VALUES('s1004','p3',1);
INSERT INTO agenda_speaker_index VALUES('s1005','p3',1);
INSERT INTO agenda_speaker_index VALUES('s1006','p4',1);
INSERT INTO agenda_speaker_index VALUES('s1006','p2',2);
INSERT INTO agenda_speaker_index VALUES('s2001','p5',1);
INSERT INTO agenda_speaker_index VALUES('s2003','p4',1);
INSERT INTO agenda_speaker_index VALUES('s2004','p6',1);
INSERT INTO agenda_speaker_index VALUES('s2005','p1',1);

CREATE TABLE agenda_exhibitor_index(sessionid TEXT, orgid TEXT, position INTEGER);
INSERT INTO agenda_exhibitor_index VALUES('s1005','o3',1);
INSERT INTO agenda_exhibitor_index VALUES('s2003','o1',1);

CREATE TABLE agenda_media_index(sessionid TEXT, mediaid TEXT, position INTEGER);
INSERT INTO agenda_media_index VALUES('s1005','m1',1);
INSERT INTO agenda_media_index VALUES('s2001','m2',1);
INSERT INTO agenda_media_index VALUES('s2001','m5',2);

CREATE TABLE agenda_metadata1_index(sessionid TEXT, metaid1 TEXT);
CREATE TABLE agenda_metadata2_index(sessionid TEXT, metaid2 TEXT);
-- metaid3 is a session's continuing-education credit hours (the credit handout, CreditAdapter)
CREATE TABLE agenda_metadata3_index(sessionid TEXT, metaid3 TEXT);
INSERT INTO agenda_metadata3_index VALUES('s1001','1.0');
INSERT INTO agenda_metadata3_index VALUES('s1005','1.5');

-- Speakers (upid comes from speakers_upid_index)
CREATE TABLE speakers(confid TEXT, personid TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, title TEXT, org TEXT, description TEXT, email TEXT, image TEXT, url TEXT, active TEXT, country TEXT, degree TEXT);
INSERT INTO speakers VALUES('attd17','p1','Anna','Berg','Professor of Endocrinology','University Hospital Uppsala','Works on closed-loop insulin delivery.','anna.berg@example.org','','','1','Sweden','MD, PhD');
INSERT INTO speakers VALUES('attd17','p2','Carlos','Diaz','Research Fellow','Hospital Clinic Barcelona','Runs sensor accuracy trials.','carlos.diaz@example.org','','','1','Spain','MD');
INSERT INTO speakers VALUES('attd17','p3','Emma','Fischer','Paediatric Diabetologist','Charite Berlin','Cares for children on pumps and sensors.','emma.fischer@example.org','','','1','Germany','MD');
INSERT INTO speakers VALUES('attd17','p4','Giorgio','Hale','Control Engineer','Politecnico di Milano','Designs control algorithms.','giorgio.hale@example.org','','','1','Italy','PhD');
INSERT INTO speakers VALUES('attd17','p5','Ines','Jansen','Chief Medical Officer','Digital Care Foundation','Speaks on digital health.','ines.jansen@example.org','','https://digitalcare.example.org/','1','Netherlands','MD');
INSERT INTO speakers VALUES('attd17','p6','Karl','Lund','Software Architect','DataCare','Builds clinic data platforms.','karl.lund@example.org','','','1','Denmark','MSc');

CREATE TABLE speakers_upid_index(personid TEXT, upid TEXT, position INTEGER);
INSERT INTO speakers_upid_index VALUES('p1','u1001',1);
CREATE TABLE speakers_media_index(personid TEXT, mediaid TEXT, position INTEGER);
INSERT INTO speakers_media_index VALUES('p5','m2',1);
CREATE TABLE speakers_metadata1_index(personid TEXT, metaid1 TEXT);
CREATE TABLE speakers_metadata2_index(personid TEXT, metaid2 TEXT);

-- Speaker name search (SpeakerTable: fullname MATCH, org MATCH)
CREATE VIRTUAL TABLE speakers_fts USING fts4(personid, fullname, lastname, firstname, org);
INSERT INTO speakers_fts SELECT personid, firstname || ' ' || lastname, lastname, firstname, org FROM speakers;

-- Attendees (same columns as speakers)
CREATE TABLE members(confid TEXT, personid TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, title TEXT, org TEXT, description TEXT, email TEXT, image TEXT, url TEXT, active TEXT, country TEXT, degree TEXT);
INSERT INTO members VALUES('attd17','a1','Laura','Meyer','Diabetes Nurse','St. Mary Hospital','','laura.meyer@example.org','','','1','United Kingdom','RN');
INSERT INTO members VALUES('attd17','a2','Marco','Neri','Endocrinologist','Ospedale San Raffaele','','marco.neri@example.org','','','1','Italy','MD');
INSERT INTO members VALUES('attd17','a3','Nora','Olsen','Dietitian','Oslo Diabetes Centre','','nora.olsen@example.org','','','1','Norway','MSc');
INSERT INTO members VALUES('attd17','a4','Pierre','Roux','Product Manager','PumpWorks','','pierre.roux@example.org','','','1','France','');
INSERT INTO members VALUES('attd17','a5','Sofia','Tanaka','Researcher','Kyoto University','','sofia.tanaka@example.org','','','1','Japan','PhD');

CREATE TABLE members_upid_index(personid TEXT, upid TEXT, position INTEGER);
INSERT INTO members_upid_index VALUES('a1','u1001',1);
INSERT INTO members_upid_index VALUES('a2','u1002',1);
CREATE TABLE members_media_index(personid TEXT, mediaid TEXT, position INTEGER);
CREATE TABLE members_metadata1_index(personid TEXT, metaid1 TEXT);
CREATE TABLE members_metadata2_index(personid TEXT, metaid2 TEXT);

CREATE VIRTUAL TABLE members_fts USING fts4(personid, fullname, lastname, firstname, org);
INSERT INTO members_fts SELECT personid, firstname || ' ' || lastname, lastname, firstname, org FROM members;

-- Exhibitors; type is the exhibitor category (exhcategories_0.xml Category s)
CREATE TABLE exhibitors(confid TEXT, orgid TEXT PRIMARY KEY, title TEXT, description TEXT, type TEXT, url TEXT, email TEXT, img TEXT);
INSERT INTO exhibitors VALUES('attd17','o1','Acme Medical','Insulin pens and connected devices.','Sponsors','','info@acme.example.org','');
INSERT INTO exhibitors VALUES('attd17','o2','GlucoTech','Continuous glucose monitoring systems.','Sponsors','','info@glucotech.example.org','');
INSERT INTO exhibitors VALUES('attd17','o3','PumpWorks','Insulin pumps and training.','Exhibitors','https://pumpworks.example.org/','info@pumpworks.example.org','');
INSERT INTO exhibitors VALUES('attd17','o4','DataCare','Data platforms for diabetes clinics.','Exhibitors','','info@datacare.example.org','');

CREATE TABLE exhibitors_category_index(orgid TEXT, category TEXT);
INSERT INTO exhibitors_category_index VALUES('o1','Sponsors');
INSERT INTO exhibitors_category_index VALUES('o2','Sponsors');
INSERT INTO exhibitors_category_index VALUES('o3','Exhibitors');
INSERT INTO exhibitors_category_index VALUES('o4','Exhibitors');

CREATE TABLE exhibitors_category_type_index(category TEXT, type TEXT, position INTEGER);
INSERT INTO exhibitors_category_type_index VALUES('Sponsors','preview',1);
INSERT INTO exhibitors_category_type_index VALUES('Exhibitors','standard',2);

CREATE TABLE exhibitors_location_index(orgid TEXT, location TEXT);
INSERT INTO exhibitors_location_index VALUES('o1','Booth 1');
INSERT INTO exhibitors_location_index VALUES('o2','Booth 2');
INSERT INTO exhibitors_location_index VALUES('o3','Booth 3');
INSERT INTO exhibitors_location_index VALUES('o4','Booth 4');

CREATE TABLE exhibitors_media_index(orgid TEXT, mediaid TEXT, position INTEGER);
INSERT INTO exhibitors_media_index VALUES('o1','m7',1);
INSERT INTO exhibitors_media_index VALUES('o3','m6',1);

-- metaid1 is the exhibitor's product group (prefilter urn:norbera:all:exhibitors:filter:metaid1=<group>)
CREATE TABLE exhibitors_metadata1_index(orgid TEXT, metaid1 TEXT);
INSERT INTO exhibitors_metadata1_index VALUES('o1','Devices');
INSERT INTO exhibitors_metadata1_index VALUES('o2','Sensors');
INSERT INTO exhibitors_metadata1_index VALUES('o3','Devices');
INSERT INTO exhibitors_metadata1_index VALUES('o4','Software');
CREATE TABLE exhibitors_metadata2_index(orgid TEXT, metaid2 TEXT);
CREATE TABLE exhibitors_metadata3_index(orgid TEXT, metaid3 TEXT);
CREATE TABLE exhibitors_metadata4_index(orgid TEXT, metaid4 TEXT);

-- Rooms and booths on the two maps (mapx, mapy in map image pixels)
CREATE TABLE maps(confid TEXT, mapx INTEGER, mapy INTEGER, roomname TEXT, mapname TEXT, mappath TEXT, id TEXT, position INTEGER);
INSERT INTO maps VALUES('attd17',200,150,'Hall A','Congress Centre','congress_centre.png','r1',1);
INSERT INTO maps VALUES('attd17',550,150,'Room 101','Congress Centre','congress_centre.png','r2',2);
INSERT INTO maps VALUES('attd17',550,420,'Room 102','Congress Centre','congress_centre.png','r3',3);
INSERT INTO maps VALUES('attd17',150,200,'Booth 1','Exhibition Hall','exhibition_hall.png','r4',4);
INSERT INTO maps VALUES('attd17',350,200,'Booth 2','Exhibition Hall','exhibition_hall.png','r5',5);
INSERT INTO maps VALUES('attd17',150,400,'Booth 3','Exhibition Hall','exhibition_hall.png','r6',6);
INSERT INTO maps VALUES('attd17',350,400,'Booth 4','Exhibition Hall','exhibition_hall.png','r7',7);

-- Map images. MapFilesData reads scale and thumbnail at positions 15 and 16; the columns
-- active..spare2 (10-14) are not read by the app and only keep those positions.
-- eptable is the table whose locations the map shows (ExhibitorsLocationDataSource filters on it).
-- With proof_version 1 the image is fetched from ROOT_DOMAIN doc/clients/norbera/attd17/event_images/<mappath>?1.
CREATE TABLE mapfiles(confid TEXT, mapname TEXT, mappath TEXT, width INTEGER, height INTEGER, version TEXT, position INTEGER, proof_version TEXT, mapid TEXT, eptable TEXT, active TEXT, edited INTEGER, added INTEGER, spare1 TEXT, spare2 TEXT, scale TEXT, thumbnail TEXT);
INSERT INTO mapfiles VALUES('attd17','Congress Centre','congress_centre.png',800,600,'1',1,'1','1','agenda','1',0,0,'','','1','');
INSERT INTO mapfiles VALUES('attd17','Exhibition Hall','exhibition_hall.png',800,600,'1',2,'1','2','exhibitors','1',0,0,'','','1','');

-- Media. mediaicon is a file:res URN (asset images/<name>.png) or an image URL; starttime and
-- endtime are empty (no embargo). int/html shows its description; ad launches its mediaurl.
CREATE TABLE media(confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT, color TEXT, height INTEGER, width INTEGER, edited INTEGER, added INTEGER);
INSERT INTO media VALUES('attd17','m1','Pump Workshop Handout','','','Step-by-step pump settings (PDF).','pdf','http://127.0.0.1:18642/doc/clients/norbera/attd17/media/pump_workshop.pdf','','urn:norbera:all:file:res:icon_pdf',1,'1','FFFFFF',80,320,0,0);
INSERT INTO media VALUES('attd17','m2','Digital Health Keynote Slides','','','The keynote slides.','xpub','http://127.0.0.1:18642/doc/clients/norbera/attd17/media/keynote_slides','','urn:norbera:all:file:res:icon_xpub',2,'1','FFFFFF',80,320,0,0);
INSERT INTO media VALUES('attd17','m3','Welcome Letter','','','Welcome to ATTD 2017: two days of talks, workshops and an exhibition on advanced technologies and treatments for diabetes.','int/html','','','urn:norbera:all:file:res:icon_paper',3,'1','FFFFFF',80,320,0,0);
INSERT INTO media VALUES('attd17','m4','Venue Information','','','Getting to the congress centre.','html','http://127.0.0.1:18642/doc/clients/norbera/attd17/media/venue.html','','urn:norbera:all:file:res:icon_url',4,'1','FFFFFF',80,320,0,0);
INSERT INTO media VALUES('attd17','m5','Conference Trailer','','','ATTD 2017 in two minutes.','youtube','https://www.youtube.com/watch?v=attd2017','','urn:norbera:all:file:res:icon_youtube',5,'1','FFFFFF',80,320,0,0);
INSERT INTO media VALUES('attd17','m6','Pump Demo Video','','','PumpWorks demonstrates its new pump.','video','http://127.0.0.1:18642/doc/clients/norbera/attd17/media/pump_demo.mp4','','urn:norbera:all:file:res:icon_video',6,'1','FFFFFF',80,320,0,0);
INSERT INTO media VALUES('attd17','m7','Acme Medical','','','','ad','urn:norbera:all:exhibitors:id:o1','http://127.0.0.1:18642/doc/clients/norbera/attd17/event_images/ad_banner.png','http://127.0.0.1:18642/doc/clients/norbera/attd17/event_images/ad_banner.png',7,'1','FFFFFF',80,320,0,0);

CREATE TABLE media_metadata1_index(confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE media_metadata2_index(confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE media_metadata3_index(confid TEXT, mediaid TEXT, metaid3 TEXT);

-- Journal articles (JournalManager, MediaExtTable): the issues are listed in data/Journal.zip's
-- Journal.lib/journal.xml (volume 1 (2017), issue 1, src http://127.0.0.1:18642/doc/clients/norbera/attd17/journal/issue_1_1.xml);
-- an article's mediaicon is its issue's src, metaid1 its category, metaid2 its tags, metaid3 its authors.
-- The description is the article's summary; int/pdf opens the full article (mediaurl) as a PDF.
CREATE TABLE mediaext(confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT, color TEXT, height INTEGER, width INTEGER, edited INTEGER, added INTEGER);
INSERT INTO mediaext VALUES('attd17','a1','Closed-Loop Insulin Delivery in Adolescents','','','A 12-week randomised crossover trial of a hybrid closed-loop system in 86 adolescents: time in range rose from 52% to 68%.','int/pdf','http://127.0.0.1:18642/doc/clients/norbera/attd17/journal/closed_loop_adolescents.pdf','','http://127.0.0.1:18642/doc/clients/norbera/attd17/journal/issue_1_1.xml',1,'1','FFFFFF',80,320,0,0);
INSERT INTO mediaext VALUES('attd17','a2','Sensor Accuracy in Daily Life','','','How accurate continuous glucose sensors are at home, at work and during sport.','int/pdf','http://127.0.0.1:18642/doc/clients/norbera/attd17/journal/sensor_accuracy.pdf','','http://127.0.0.1:18642/doc/clients/norbera/attd17/journal/issue_1_1.xml',2,'1','FFFFFF',80,320,0,0);
CREATE TABLE mediaext_metadata1_index(confid TEXT, mediaid TEXT, metaid1 TEXT);
INSERT INTO mediaext_metadata1_index VALUES('attd17','a1','Original Articles');
INSERT INTO mediaext_metadata1_index VALUES('attd17','a2','Reviews');
CREATE TABLE mediaext_metadata2_index(confid TEXT, mediaid TEXT, metaid2 TEXT);
INSERT INTO mediaext_metadata2_index VALUES('attd17','a1','closed loop');
INSERT INTO mediaext_metadata2_index VALUES('attd17','a2','CGM');
CREATE TABLE mediaext_metadata3_index(confid TEXT, mediaid TEXT, metaid3 TEXT);
INSERT INTO mediaext_metadata3_index VALUES('attd17','a1','A. Silva');
INSERT INTO mediaext_metadata3_index VALUES('attd17','a1','T. Berg');
INSERT INTO mediaext_metadata3_index VALUES('attd17','a2','M. Rossi');

-- Home page templates and widgets (MediaTable) and custom pages (CustomData reads by position:
-- width before height). Custom pages: 'home' is the home page (urn:norbera:all:custom:home-id:home;
-- HomeCustomIntHtmlViewActivity fills its ##..## boxes and refreshes them through $('#..').html(..) and
-- Initialize()); 'venue' a plain page (urn:norbera:all:custom:id:venue) with an in-app, a phone, a mail and a web link.
CREATE TABLE templates(confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT, color TEXT, height INTEGER, width INTEGER, edited INTEGER, added INTEGER);
CREATE TABLE templates_metadata1_index(confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE templates_metadata2_index(confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE templates_metadata3_index(confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE widgets(confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT, color TEXT, height INTEGER, width INTEGER, edited INTEGER, added INTEGER);
CREATE TABLE widgets_metadata1_index(confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE widgets_metadata2_index(confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE widgets_metadata3_index(confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE custom(confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT, color TEXT, width INTEGER, height INTEGER);
INSERT INTO custom VALUES('attd17','home','Home','','','<html><head><meta name="viewport" content="NoHeader"><script src="html/ep.js"></script><script>function Initialize() {}</script></head><body>##ALERT_BANNERS##<h2>News</h2>##ALERTS##<h2>Starting soon</h2>##UPCOMING_SESSIONS##<h2>My schedule</h2>##SCHEDULED_SESSIONS##<h2>Messages</h2>##MESSAGES##<h2>Tweets</h2>##TWITTER_FEED##</body></html>','int/html','','','',1,'1','FFFFFF',0,0);
INSERT INTO custom VALUES('attd17','venue','Venue','','','<html><head><meta name="viewport" content="NoHeader"></head><body><h2>Getting to the venue</h2><p>The Congress Centre is a ten-minute walk from the main station.</p><p><a href="urn:norbera:all:maps::">Floor plans</a></p><p>Registration desk: <a href="tel:+33140682222">+33 1 40 68 22 22</a>, <a href="mailto:info@attd17.norbera.example">info@attd17.norbera.example</a></p><p><a href="http://127.0.0.1:18642/doc/clients/norbera/attd17/media/venue.html">The venue''s website</a></p></body></html>','int/html','','','',2,'1','FFFFFF',0,0);

-- Time blocks of the schedule grid (category comes from timeblock_category_index)
CREATE TABLE timeblock(confid TEXT, timeblockid TEXT PRIMARY KEY, name TEXT, type TEXT, starttime TEXT, endtime TEXT, date TEXT, colpos INTEGER, numcol INTEGER, edited INTEGER, added INTEGER, active TEXT, color TEXT, subtitle TEXT, count INTEGER, blocktype TEXT);
INSERT INTO timeblock VALUES('attd17','b1','Morning','normal','09:00:00','12:00:00','2017-02-15',0,1,0,0,'1','1B5E8C','Keynote and research',3,'normal');
INSERT INTO timeblock VALUES('attd17','b2','Afternoon','normal','13:30:00','15:00:00','2017-02-15',0,2,0,0,'1','2E7D32','Workshop and technology',2,'normal');
INSERT INTO timeblock VALUES('attd17','b3','Morning','normal','09:00:00','12:45:00','2017-02-16',0,1,0,0,'1','1B5E8C','Keynotes and technology',3,'normal');
CREATE TABLE timeblock_category_index(timeblockid TEXT, category TEXT);
INSERT INTO timeblock_category_index VALUES('b1','Keynotes');
INSERT INTO timeblock_category_index VALUES('b1','Clinical Research');
INSERT INTO timeblock_category_index VALUES('b2','Workshops');
INSERT INTO timeblock_category_index VALUES('b2','Technology');
INSERT INTO timeblock_category_index VALUES('b3','Keynotes');
INSERT INTO timeblock_category_index VALUES('b3','Technology');

-- Session blocks (BlocksData reads by position: blockid, categoryid, start, end, date, subsession, overlap, count)
CREATE TABLE blocks(confid TEXT, blockid INTEGER PRIMARY KEY, categoryid TEXT, start TEXT, end TEXT, date TEXT, subsession INTEGER, overlap INTEGER, count INTEGER);
INSERT INTO blocks VALUES('attd17',1,'Keynotes','09:00:00','10:00:00','2017-02-15',0,0,1);
INSERT INTO blocks VALUES('attd17',2,'Clinical Research','10:30:00','12:00:00','2017-02-15',0,0,1);
INSERT INTO blocks VALUES('attd17',3,'Clinical Research','10:30:00','12:00:00','2017-02-15',1,0,2);
INSERT INTO blocks VALUES('attd17',4,'Workshops','13:30:00','15:00:00','2017-02-15',0,1,1);
INSERT INTO blocks VALUES('attd17',5,'Technology','13:30:00','15:00:00','2017-02-15',0,1,1);
INSERT INTO blocks VALUES('attd17',6,'Keynotes','09:00:00','10:00:00','2017-02-16',0,0,1);
INSERT INTO blocks VALUES('attd17',7,'Technology','10:30:00','12:00:00','2017-02-16',0,0,1);
INSERT INTO blocks VALUES('attd17',8,'Technology','10:30:00','12:00:00','2017-02-16',1,0,2);
INSERT INTO blocks VALUES('attd17',9,'Keynotes','12:15:00','12:45:00','2017-02-16',0,0,1);
CREATE TABLE agenda_blocks_index(blockid INTEGER, sessionid TEXT);
INSERT INTO agenda_blocks_index VALUES(1,'s1001');
INSERT INTO agenda_blocks_index VALUES(2,'s1002');
INSERT INTO agenda_blocks_index VALUES(3,'s1003');
INSERT INTO agenda_blocks_index VALUES(3,'s1004');
INSERT INTO agenda_blocks_index VALUES(4,'s1005');
INSERT INTO agenda_blocks_index VALUES(5,'s1006');
INSERT INTO agenda_blocks_index VALUES(6,'s2001');
INSERT INTO agenda_blocks_index VALUES(7,'s2002');
INSERT INTO agenda_blocks_index VALUES(8,'s2003');
INSERT INTO agenda_blocks_index VALUES(8,'s2004');
INSERT INTO agenda_blocks_index VALUES(9,'s2005');

-- Defines kept in the database (DefinesTable.GetDefine; DefinesData reads id, name, value by position)
CREATE TABLE defines(confid TEXT, id TEXT, name TEXT PRIMARY KEY, value TEXT);
INSERT INTO defines VALUES('attd17','1','EP_EXHIBITOR_FILTER_WIDGET_ENABLED','false');

-- Full-text data index (DataIndexTable; autocomplete and exact search use it when PUBLISH_DATA_INDEX_TO_APP_ENABLED=true).
-- One row per lowercase word of an item's field: eptable 0 agenda, 1 speakers, 2 exhibitors, 3 media, 4 members; tid the item's id;
-- field the field's position (agenda title, description, sessnum, location; speakers/members lastname, firstname, title, org,
-- description; exhibitors title, type, description, location; media name, description); freq the word's count there.
-- A word of a speaker, exhibitor or media item linked to a session has that session's id in tid2 (else '').
-- A small sample: the words starting "pump" (of sessions, speakers, exhibitors, media, attendees) and Emma Fischer's name.
-- dataindex_status 1 = the index is published.
CREATE TABLE dataindex(eptable INTEGER, tid TEXT, tid2 TEXT, word TEXT, freq INTEGER, field INTEGER);
INSERT INTO dataindex VALUES(0,'s1005','','pump',1,0);
INSERT INTO dataindex VALUES(0,'s1005','','pump',1,1);
INSERT INTO dataindex VALUES(0,'s2003','','pump',1,1);
INSERT INTO dataindex VALUES(1,'p3','s1004','fischer',1,0);
INSERT INTO dataindex VALUES(1,'p3','s1005','fischer',1,0);
INSERT INTO dataindex VALUES(1,'p3','','pumps',1,4);
INSERT INTO dataindex VALUES(2,'o3','s1005','pumpworks',1,0);
INSERT INTO dataindex VALUES(2,'o3','','pumps',1,2);
INSERT INTO dataindex VALUES(3,'m1','s1005','pump',1,0);
INSERT INTO dataindex VALUES(3,'m1','','pump',1,1);
INSERT INTO dataindex VALUES(3,'m6','','pump',1,0);
INSERT INTO dataindex VALUES(3,'m6','','pump',1,1);
INSERT INTO dataindex VALUES(3,'m6','','pumpworks',1,1);
INSERT INTO dataindex VALUES(4,'a4','','pumpworks',1,3);
CREATE TABLE dataindex_stopwords(word TEXT);
INSERT INTO dataindex_stopwords VALUES('and');
CREATE TABLE dataindex_status(status INTEGER);
INSERT INTO dataindex_status VALUES(1);
