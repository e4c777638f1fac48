package com.norbera.common.Manifest;

import com.norbera.common.Utils.FilesUtil;

import java.net.URL;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class will manage access to a remote project's manifest(s) downloaded from the remote server (ep server)
 *     and manage the state and access to the remotely downloaded manifest.
 */
public class RemoteManifest extends BaseManifest {

    private static final String TAG = "RemoteManifest";

    public enum State {
        NOT_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED;
    }

    private int mRemoteVersion = -1;
    // state showing that the manifest is: not downloaded, downloading, or already downloaded
    // start with assuming that it is not downloaded
    private State mState = State.NOT_DOWNLOADED;

    // use an async task to download
    private ManifestDownloadTask mManifestDownloadTask = null;

    // the url to download the remote version of the manifest
    private String mUrl = null;

    /**
     * Constructor for manifest to be downloaded to be viewable (for proofing) or download for an event before its release date
     *
     * @param projectsXml ProjectsXml
     * @param confid event confid
     */

    public RemoteManifest(ProjectsXml projectsXml, String confid) {
        setConfid(confid);
        FilesUtil.createEventDirectory(confid);
        mUrl = projectsXml.getEventUrl(confid);
        // A local manifest with a version above 0 counts as already downloaded, so startDownload
        // will not fetch it again. A version of 0 or below leaves NOT_DOWNLOADED.
        int version = ManifestParser.parseManifestLocalForVersion(confid);
        if (version > 0) {
            mState = State.DOWNLOADED;
        }
    }

    /**
     *
     * @return the current state for the remote proof {@link State}
     *     either NOT_DOWNLOADED, DOWNLOADING, or DOWNLOADED
     */
    public State GetState() {
        return mState;
    }


    /**
     * The {@link ManifestDownloadTask} downloads the proof (remote) manifest to the device.
     * If the task has not ever been started, create an instance.
     *
     * @return mManifestDownloadTask
     */
    protected ManifestDownloadTask GetManifestDownloadTask() {
        // The task is created once and reused. The size getters and cancelTask also go through
        // here, so calling them before startDownload creates a task without running it.
        if (mManifestDownloadTask == null) {
            // create ManifestDownloadTask to download the remote manifest
            mManifestDownloadTask = new ManifestDownloadTask(mConfid, -1, mUrl);
        }
        return mManifestDownloadTask;
    }

    /**
     * Start the background task to download the remote manifest.
     * If the remote manifest is already downloaded, don't start the task
     *
     * @return boolean true: task started
     */
    public boolean startDownload() {
        // if the manifest is already downloaded, don't start it again
        if (mState.equals(State.NOT_DOWNLOADED)) {
            // Only NOT_DOWNLOADED starts a task. DOWNLOADING and DOWNLOADED both return false, so
            // repeated calls never run a second download.
            GetManifestDownloadTask().execute(new URL[0]);
            mState = State.DOWNLOADING;
            return true;
        }
        return false;
    }

    public long getPackageDownloadSize() {
        return GetManifestDownloadTask().getPackageDownloadSize();
    }

    public long getPackageFileSize() {
        return GetManifestDownloadTask().getPackageFileSize();
    }

    /**
     * After a cancel the task is dropped, so the next startDownload builds a new one. A finished
     * download keeps its task and its DOWNLOADED state.
     */
    public void cancelTask() {
        GetManifestDownloadTask().cancel(true);
        if (!mState.equals(State.DOWNLOADED)) {
            mManifestDownloadTask = null;
            mState = State.NOT_DOWNLOADED;
        }
    }

    /**
     * Events for other confids are ignored. Only a percent of exactly 100 marks DOWNLOADED; lower
     * values leave the state unchanged.
     */
    @Subscribe
    public void onManifestDownloadEvent(ManifestDownload.ManifestDownloadEvent event) {
        if(mConfid.equals(event.confid)) {
            if (event.percent == 100) {
                mState = State.DOWNLOADED;
            }
        }
    }

}
