/*
 * Hosts a VlcPlayerView full screen and ends the activity whenever playback stops. onCreate reads
 * the "url" and "camName" extras, wires the view's notify callback and starts playback. Errors and
 * normal ends close the screen after a 1.5 s delay, while the back arrow closes it at once.
 * Pausing stops the player and finishes, so leaving the screen ends the session instead of
 * suspending it.
 */
package direction.video.vlcplayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import direction.gaoguantong.R;

public class PlayerActivity extends Activity {

    private VlcPlayerView vlcPlayer;
    private final String tag = PlayerActivity.class.getSimpleName();

    public PlayerActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vlc_activity_player);
        String url = getIntent().getStringExtra("url");
        String camName = getIntent().getStringExtra("camName");
        // A missing camera name falls back to a fixed label, so the title view always gets text.
        if (camName == null) {
            camName = "未知摄像机";
        }
        // With an empty url the method returns before looking up the view, so vlcPlayer stays
        // null; this is why every lifecycle method null-checks it.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "播放URL为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        vlcPlayer = findViewById(R.id.vlc_player);
        vlcPlayer.setOnNotifyListener(new VlcPlayNotifyCallBack() {
            @Override
            public void onError(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                finishActivity();
            }

            @Override
            public void onEnd() {
                finishActivity();
            }

            @Override
            public void onBack() {
                finish();
            }
        });
        vlcPlayer.startPlay(url, camName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The player is stopped after the default back handling has already started finishing the
        // activity.
        if (vlcPlayer != null) {
            vlcPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        // Stopping and finishing on every pause means no state needs restoring in onResume.
        if (vlcPlayer != null) {
            vlcPlayer.stop();
        }
        finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (vlcPlayer != null) {
            vlcPlayer.stop();
        }
        super.onDestroy();
    }

    /**
     * Posts finish() 1500 ms later, so a toast shown in onError appears before the screen closes.
     */
    private void finishActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}
