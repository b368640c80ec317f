/*
 * Opening the screen clears the shared alarm command list and shows the panel for
 * utils.localInterfaceNo, which showRemote stores lower-cased; the video button passes that number
 * on as SURFACE_NO. Voice control depends on a press-then-release order: "menu" creates the
 * recognizer once and starts listening, and "wakeup" stops it. onResults then walks the current
 * panel's view tree for the RichButton whose label best matches a heard phrase. It sends the first
 * command in that button's comma-separated list, and the recognizer is destroyed with the screen.
 */
package com.lordetor.rmcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.base.BaseActivity;
import com.lordetor.rmcontrol.fragment.RemoteFragment;
import com.lordetor.rmcontrol.tools.LogUtil;
import com.lordetor.rmcontrol.tools.Utils;
import com.lordetor.rmcontrol.view.RichButton;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The remote of the connected controller: hosts the RemoteFragment of its interface number
 * (layout f&lt;number&gt;), opens the demonstration video, and runs voice control while the
 * voice button is held.
 */
public class RemoteActivity extends BaseActivity implements RecognitionListener {
    private SpeechRecognizer speechRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        // With no device held by utils, the title keeps its layout text.
        if (utils.bleDevice != null) {
            ((TextView) findViewById(R.id.tvTitle)).setText(utils.bleDevice.device_name);
        }
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnVideo).setOnClickListener(this);
        utils.alarmCommandList.clear();
        showRemote(utils.localInterfaceNo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            utils.backWithoutDisconnect(this);
        } else if (v.getId() == R.id.btnVideo) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("SURFACE_NO", utils.localInterfaceNo);
            startActivity(intent);
        }
    }

    /** Shows the panel of the interface number in place of the current one. */
    public void showRemote(String interfaceNo) {
        // The stored number is lower-cased, but the layout is looked up with the number as passed;
        // replace leaves one panel in flRemote at a time.
        utils.localInterfaceNo = interfaceNo.toLowerCase(Locale.ROOT);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flRemote, new RemoteFragment(this, Utils.remoteLayout(interfaceNo)))
                .commit();
    }

    /**
     * Voice control: "menu" (on press) starts listening, "wakeup" (on release) ends it; the
     * phrase heard presses the button whose label it names.
     */
    public void switchSearch(String searchName, int type) {
        if ("menu".equals(searchName)) {
            // Created on the first press and reused by every later press.
            if (speechRecognizer == null) {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(this);
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechRecognizer.startListening(intent);
        } else if ("wakeup".equals(searchName) && speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> phrases = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flRemote);
        // Results with no phrases, or arriving when no panel view is in place, are dropped.
        if (phrases == null || fragment == null || fragment.getView() == null) {
            return;
        }
        // Phrases are tried in the recognizer's order; the first one that matches a button is
        // sent, and the rest are not checked.
        for (String phrase : phrases) {
            RichButton button = findButton(fragment.getView(), phrase.toLowerCase(Locale.ROOT), null);
            if (button != null) {
                // Only the part before the first comma of the button's command is sent, with the
                // count parsed from the press_once string.
                utils.sendData(Integer.parseInt(getString(R.string.press_once)),
                        Utils.hexStringToBytes(button.getCommand().split(",")[0]));
                return;
            }
        }
    }

    /** The button with a command whose label is the longest one the phrase contains. */
    private RichButton findButton(View view, String phrase, RichButton best) {
        // Depth-first walk that carries the best match found so far; a group returns whatever its
        // children left.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                best = findButton(group.getChildAt(i), phrase, best);
            }
        } else if (view instanceof RichButton) {
            RichButton button = (RichButton) view;
            String label = button.getText().toString().toLowerCase(Locale.ROOT);
            // For the phrase "head up please", a button labelled "up" matches first, then "head
            // up" replaces it because 7 characters beat 2. On equal lengths the button found first
            // in tree order stays. A button with an empty label or an empty command never matches.
            if (!label.isEmpty() && !button.getCommand().isEmpty() && phrase.contains(label)
                    && (best == null || label.length() > best.getText().length())) {
                return button;
            }
        }
        return best;
    }

    @Override
    protected void onDestroy() {
        // Null when voice control was never used.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        // Errors are only logged; the next press starts listening again on the same recognizer.
        LogUtil.e("voice error " + error);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
