/*
 * Plays one video in a Vitamio VideoView from one of three sources: a local path in the VIDEO_URL
 * extra, a VideoInfo parcel whose page is fetched with AQuery and parsed by Utils.getVideoPath, or
 * the data URI of a VIEW intent. NCT videos take an extra hop: the page is fetched, a play key or
 * file URL is pulled from it, and that second URL is fetched before the result reaches playCb. The
 * save menu queues the current stream with DownloadManager, and a receiver registered in onCreate
 * toasts the local URI when that queued download finishes. Touching the video toggles the action
 * bar, which hides again after five seconds.
 */
package com.norvivan.downloadvideoclips;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class PlayerActivity extends SherlockActivity {
    private ActionBar actionbar;
    private VideoView videoplayer;
    private ProgressBar progress;
    private AQuery aq;

    /**
     * The stream or file URI that gets played and downloaded. It is set from the intent or from
     * playCb.
     */
    private String videoPath;
    private VideoInfo video;
    private BroadcastReceiver receiver;
    /**
     * The id of the most recent enqueued download. The receiver reports only that one, so queuing
     * a second download stops reports for the first.
     */
    private long enqueue;
    /**
     * Stays null until the user confirms a download, and the receiver ignores completion
     * broadcasts until then.
     */
    private DownloadManager dm;
    // menu items
    private MenuItem menuSave;
    private MenuItem menuShow;

    /**
     * True only for local playback from VIDEO_URL. It hides the save item, because there is
     * nothing to download.
     */
    private Boolean isOffline = false;
    private Handler mHandler;

    @Override
    protected void onStop() {
        super.onStop();

        // stop playing
        if (videoplayer != null && videoplayer.isPlaying()) {
            videoplayer.stopPlayback();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is still null when onCreate returned early at the Vitamio check, so nothing is
        // unregistered in that case.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause playing
        if (videoplayer != null && videoplayer.isPlaying()) {
            videoplayer.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // overlay the action bar on the video
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // make sure the Vitamio libraries are ready
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        setContentView(R.layout.activity_player);

        // register receiver
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && dm != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);
                    Cursor c = dm.query(query);
                    // The query can come back empty if the download record is gone; the cursor is
                    // closed either way.
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {
                            String uriString = c
                                    .getString(c
                                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Toast.makeText(PlayerActivity.this,
                                    "Downloaded to: " + uriString, Toast.LENGTH_LONG).show();
                        }
                    }
                    c.close();
                }
            }
        };
        // Downloads from any app raise this broadcast, which is why onReceive filters by the
        // enqueue id.
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        mHandler = new Handler();
        // for fetching the video and url
        aq = new AQuery(this);

        progress = (ProgressBar) findViewById(R.id.videoProgress);

        videoplayer = (VideoView) findViewById(R.id.videoplayer);

        // The listener uses actionbar, which is assigned further down. This is fine because
        // touches arrive only after onCreate has finished.
        videoplayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (actionbar.isShowing()) {
                    actionbar.hide();
                    mHandler.removeCallbacks(hideActionbarRunnable);
                } else {
                    actionbar.show();
                    // Showing the bar schedules an auto-hide after five seconds. Hiding it by hand
                    // cancels the pending hide so that it cannot fire later.
                    mHandler.postDelayed(hideActionbarRunnable, 5000);
                }
                // Returning false lets the touch also reach the VideoView, so the media controller
                // still appears.
                return false;
            }
        });

        actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.hide();

        // get extra from the intent.
        videoPath = getIntent().getStringExtra("VIDEO_URL");
        if (videoPath != null && videoPath.length() > 0) {
            // local playing
            isOffline = true;
            // set title
            setTitle(videoPath);
            // play now
            openOfflineVideo();
        } else {
            video = getIntent().getParcelableExtra("VIDEO");
            if (video != null) {
                // NCT videos need the two-step lookup in getNCTVideoPath. Every other type fetches
                // its page once and goes straight to playCb.
                if (video.getType() == VideoType.NCTMOVIE) {
                    getNCTVideoPath();
                } else {
                    // clear out cache
                    AQUtility.cleanCacheAsync(this, 0L, 0L);
                    // set title
                    setTitle(video.getTitle());

                    // declare callback
                    AjaxCallback<String> cb = new AjaxCallback<String>();
                    // AQuery calls back by reflection, using the method name and the signature
                    // (String, String, AjaxStatus), so renaming playCb breaks playback silently.
                    // The weak handler keeps the pending request from holding the activity alive.
                    cb.url(video.getUrl()).type(String.class)
                            .weakHandler(this, "playCb");
                    // The page is requested with its own URL as Referer and a desktop browser
                    // User-Agent.
                    cb.header("Referer", video.getUrl());
                    cb.header("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:31.0) Gecko/20100101 Firefox/31.0");
                    // begin call
                    progress.setVisibility(View.VISIBLE);
                    aq.ajax(cb);
                }
            } else if (getIntent().getAction().equals(
                    Intent.ACTION_VIEW)) {
                // Reached only when there is no VIDEO_URL and no VIDEO extra. The URI is played as
                // a stream, and its last segment is kept as the file name for a later download.
                Uri data = getIntent().getData();
                videoPath = data.toString();
                isOffline = false;

                video = new VideoInfo();
                video.setFileName(data.getLastPathSegment());

                setTitle(videoPath);

                // play video from intent
                openVideo();
            }
        }

    }

    /**
     * If the html is null or empty, or it cannot be read, a toast is shown.
     */
    public void playCb(String url, String html, AjaxStatus status) {
        if (html != null && html.length() > 0) {
            try {
                videoPath = Utils.getVideoPath(video, html);
                // play it
                openVideo();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Cannot open the video. Please go back try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The first NCT step: it fetches the video's page and routes the response to setNCTVideoPath,
     * which the weak handler finds by name.
     */
    public void getNCTVideoPath() {
        // clear out cache
        AQUtility.cleanCacheAsync(this, 0L, 0L);
        // set title
        setTitle(video.getTitle());

        // declare callback
        AjaxCallback<String> cb = new AjaxCallback<String>();
        cb.url(video.getUrl()).type(String.class)
                .weakHandler(this, "setNCTVideoPath");
        cb.header("Referer", video.getUrl());
        cb.header("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:31.0) Gecko/20100101 Firefox/31.0");
        // begin call
        progress.setVisibility(View.VISIBLE);
        aq.ajax(cb);
    }

    public void setNCTVideoPath(String url, String html, AjaxStatus status) {
        if (html != null && html.length() > 0) {
            try {
                String startBlock = "play_key=\"";
                String endBlock = "\"";
                String path = Utils.GetLastTxtBtwn(html, startBlock, endBlock);
                if (path.length() <= 0) {
                    startBlock = "file=";
                    endBlock = "\"";
                    path = Utils.GetLastTxtBtwn(html, startBlock, endBlock);
                } else {
                    path = "http://v.nhaccuatui.com/flash/xml?key=" + path;
                }
                if (path.length() > 0) {
                    // Overwriting the VideoInfo URL makes the second fetch, and its Referer, use
                    // the resolved address. playCb then parses that response.
                    video.setUrl(path);

                    // clear out cache
                    AQUtility.cleanCacheAsync(this, 0L, 0L);
                    // set title
                    setTitle(video.getTitle());

                    // declare callback
                    AjaxCallback<String> cb = new AjaxCallback<String>();
                    cb.url(video.getUrl()).type(String.class)
                            .weakHandler(this, "playCb");
                    cb.header("Referer", video.getUrl());
                    cb.header("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:31.0) Gecko/20100101 Firefox/31.0");
                    // begin call
                    progress.setVisibility(View.VISIBLE);
                    aq.ajax(cb);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Cannot open the video. Please go back try again.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.player, menu);
        menuSave = menu.findItem(R.id.action_save);
        menuShow = menu.findItem(R.id.action_show);
        // Runs after onCreate, so isOffline already reflects the intent. The show-downloads item
        // is made visible only once a download has been queued.
        menuSave.setVisible(!isOffline);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                downloadUrl();
                break;
            case R.id.action_show:
                Intent i = new Intent();
                i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                startActivity(i);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Unlike openVideo, this method does not check for an empty path and sets no completion
     * listener, so the activity stays open after a local file ends.
     */
    public void openOfflineVideo() {
        try {
            // Start video
            MediaController mc = new MediaController(this);
            mc.setAnchorView(videoplayer);
            Uri video = Uri.parse(videoPath);

            videoplayer.setMediaController(mc);
            videoplayer.setVideoURI(video);
            videoplayer.requestFocus();
            videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progress.setVisibility(View.GONE);
                    videoplayer.start();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG).show();
        }
    }

    public void openVideo() {
        try {
            // An empty path from a failed parse ends here with a toast instead of handing the
            // player a blank URI.
            if (videoPath.length() == 0) {
                Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG).show();
            } else {
                // Start video
                MediaController mc = new MediaController(this);
                mc.setAnchorView(videoplayer);
                Uri video = Uri.parse(videoPath);

                videoplayer.setMediaController(mc);
                videoplayer.setVideoURI(video);
                videoplayer.requestFocus();
                videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The progress bar shown during the fetch is hidden only once the player
                        // is prepared. Playback then starts automatically.
                        progress.setVisibility(View.GONE);
                        videoplayer.start();
                    }
                });
                // The activity closes when playback completes.
                videoplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // finish the activity
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation before queuing the current videoPath into the public Downloads folder.
     * Any failure while building or queuing the request becomes a toast.
     */
    public void downloadUrl() {
        new AlertDialog.Builder(this)
                .setTitle("Download?")
                .setMessage("Do you want to download this video?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                // No stream yet, or one that is not http(s), cannot be queued.
                                try {
                                    // DownloadManager.Request accepts only http and https URIs.
                                    // Other schemes, or a null videoPath, throw and end in the
                                    // toast below.
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoPath));
                                    request.setDestinationInExternalPublicDir(
                                            Environment.DIRECTORY_DOWNLOADS,
                                            toDownloadFileName(video.getFileName()));
                                    enqueue = dm.enqueue(request);
                                    menuShow.setVisible(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(PlayerActivity.this, "Cannot download the video", Toast.LENGTH_LONG).show();
                                }
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Keeps the file name a single entry inside the downloads folder.
     */
    private static String toDownloadFileName(String name) {
        if (name == null) {
            return null;
        }
        String result = name.replace('/', '_').replace('\\', '_');
        if (result.equals(".") || result.equals("..")) {
            result = result.replace('.', '_');
        }
        return result;
    }

    /**
     * Hides the action bar.
     */
    private final Runnable hideActionbarRunnable = new Runnable() {
        @Override
        public void run() {
            actionbar.hide();
        }
    };
}
