/*
 * Runs the tuner screen, which shows one of three instrument fragments (guitar, ukulele, piano) at
 * a time and a settings menu that opens a popup listing tunings. The fragments live in
 * FragmentUtil's shared map, keyed by the menu view id. It binds to SoundService and registers a
 * callback whose frequency results are posted to a main-thread Handler, using the current
 * fragment's menu id as the message code. The Handler then routes each pitch to AudioAnalyzerUtil
 * by instrument. Switching screens pushes the matching mode from modeByMenuId to the service and
 * resets matching, while lifecycle methods pause, resume, stop and unbind the service.
 */
package com.vellatro.tuner.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatro.tuner.BaseFragment;
import com.vellatro.tuner.ISoundBinder;
import com.vellatro.tuner.ISoundCallback;
import com.vellatro.tuner.Piano.PianoFragment;
import com.vellatro.tuner.R;
import com.vellatro.tuner.TunerApp;
import com.vellatro.tuner.analyzer.NoteUtil;
import com.vellatro.tuner.analyzer.SoundService;
import com.vellatro.tuner.string.guitar.GuitarFragment;
import com.vellatro.tuner.util.AudioAnalyzerUtil;
import com.vellatro.tuner.util.FragmentUtil;
import com.vellatro.tuner.util.LogUtil;
import com.vellatro.tuner.util.TuneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import razerdp.basepopup.BasePopupWindow;

/**
 * Each instrument is identified by one menu view id throughout: it keys the fragment map and
 * modeByMenuId, and it is the Handler message code.
 */
public class TunerActivity extends SupportActivity {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so every use outside those
     * has to allow for null.
     */
    private ISoundBinder soundBinder;
    /**
     * Only ever set, and only in onServiceConnected; it guards against binding twice and decides
     * whether onDestroy unbinds.
     */
    private boolean serviceBound;
    /**
     * Makes onResume call resume() only after a real pause, so the first onResume after onCreate
     * leaves the freshly started service alone.
     */
    private boolean wasPaused;
    private AlertDialog aboutDialog;
    private FrameLayout mainMenuLayout;
    private BasePopupWindow ukuleleSettingPopup;
    private BasePopupWindow guitarSettingPopup;
    /**
     * The highlighted menu item, which may be the settings item.
     */
    private @IdRes int selectedMenuId;
    /**
     * The instrument fragment actually shown; it stays an instrument id while settings is
     * highlighted, which is why it, and not selectedMenuId, tags results and picks the popup.
     */
    private @IdRes int currentFragmentId;
    /**
     * Created with the activity on the main thread, so messages posted from the binder callback
     * are handled on the main looper.
     */
    private Handler handler = new MyHandler();
    private ISoundCallback soundCallback;
    /**
     * Maps instrument menu ids to the service mode numbers; filled at the end of onCreate.
     */
    private HashMap<Integer, Integer> modeByMenuId = new HashMap<>();
    private ServiceConnection serviceConnection;
    private AdapterView.OnItemClickListener guitarTuneClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SupportFragment guitarFragment = (SupportFragment) FragmentUtil.getInstance().getFragments().get(R.id.textView_main_menu_guitar);
            // Picking a guitar tuning while another fragment is shown switches to the guitar
            // fragment first, sets the service's guitar mode and clears any partial match.
            if (currentFragmentId != R.id.textView_main_menu_guitar) {
                getSupportDelegate().showHideFragment(guitarFragment, (SupportFragment) FragmentUtil.getInstance().getFragments().get(currentFragmentId));
                currentFragmentId = R.id.textView_main_menu_guitar;
                try {
                    soundBinder.setMode(modeByMenuId.get(currentFragmentId));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                AudioAnalyzerUtil.getInstance().resetMatch();
            }
            // Writes the tuning index only when the tapped row differs from the current one.
            if (position != TuneUtil.getInstance().getGuitarIndex()){
                TuneUtil.getInstance().setGuitarIndex(position);
            }
        }
    };
    private AdapterView.OnItemClickListener ukuleleTuneClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position != TuneUtil.getInstance().getUkuleleIndex()){
                TuneUtil.getInstance().setUkuleleIndex(position);
            }
        }
    };
    private View.OnClickListener aboutUsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            aboutDialog.show();
        }
    };

    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1223;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tuner);

        //load fragments
        HashMap<Integer, BaseFragment> fragmentHashmap = FragmentUtil.getInstance().getFragments();
        // The fragments are copied out in HashMap iteration order, which is unspecified, so the
        // guitar fragment's position is looked up with indexOf instead of being assumed.
        int fragmentCount = fragmentHashmap.size();
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        Iterator<Map.Entry<Integer, BaseFragment>> iterator = fragmentHashmap.entrySet().iterator();
        while (iterator.hasNext()) {
            fragments.add(iterator.next().getValue());
        }
        // On first creation every fragment is loaded as a root and only guitar is shown. On
        // recreation the framework restores the fragments, which re-register through
        // onAttachFragment, so only the guitar fragment is shown again.
        if (savedInstanceState == null) {
            int showFragmentIndex = fragments.indexOf(fragmentHashmap.get(R.id.textView_main_menu_guitar));
            getSupportDelegate().loadMultipleRootFragment(R.id.fragment_container, showFragmentIndex, fragments.toArray(new BaseFragment[fragmentCount]));
        } else {
            SupportFragment defaultFragment = (SupportFragment) FragmentUtil.getInstance().getFragments().get(R.id.textView_main_menu_guitar);
            getSupportDelegate().showHideFragment(defaultFragment, null);
        }

        selectedMenuId = R.id.textView_main_menu_guitar;
        currentFragmentId = selectedMenuId;
        // The guitar menu item starts highlighted to match the fragment shown first.
        findViewById(currentFragmentId).setSelected(true);

        mainMenuLayout = (FrameLayout)findViewById(R.id.frameLayout_main_menu);

        // Popups and the dialog are built after binding starts; the service callbacks arrive later
        // on the main thread.
        requestAudioPermissionIfNeeded();
        bindSoundService();
        initPopupWindows();
        createAboutDialog();

        // Guitar maps to 1, the same mode onServiceConnected sets, so the service starts in step
        // with the guitar screen shown first.
        modeByMenuId.put(R.id.textView_main_menu_guitar, 1);
        modeByMenuId.put(R.id.textView_main_menu_ukulele, 2);
        modeByMenuId.put(R.id.textView_main_menu_piano, 3);

    }

    /**
     * Each attached fragment is recorded in the shared map by its type, so restored instances
     * replace stale entries. Any fragment that is neither piano nor guitar is stored under the
     * ukulele id.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PianoFragment) {
            FragmentUtil.getInstance().getFragments().put(R.id.textView_main_menu_piano, fragment);
        } else if (fragment instanceof GuitarFragment) {
            FragmentUtil.getInstance().getFragments().put(R.id.textView_main_menu_guitar, fragment);
        } else {
            FragmentUtil.getInstance().getFragments().put(R.id.textView_main_menu_ukulele, fragment);
        }
    }

    /**
     * Builds one popup for guitar and one for ukulele. Each has a tuning list bound to TuneUtil's
     * names and an about row. The about listener reads aboutDialog only when clicked, so creating
     * the dialog after this in onCreate is enough.
     */
    private void initPopupWindows() {
        guitarSettingPopup = new BasePopupWindow(TunerApp.getInstance()){
            @Override
            public View a() {
                return b(R.layout.pop_guitar_setting);
            }
        };
        guitarSettingPopup.d(0);

        ListView listView = (ListView)guitarSettingPopup.c(R.id.list_view_tune);

        LinearLayout aboutUs = (LinearLayout)guitarSettingPopup.c(R.id.l_layout_about_us);
        aboutUs.setOnClickListener(aboutUsClickListener);

        // List positions line up with TuneUtil's guitar indices, which is what
        // guitarTuneClickListener relies on when it stores the position.
        listView.setAdapter(new TuneListAdapter(TunerApp.getInstance(), R.layout.item_tune, TuneUtil.getInstance().getGuitarTuningNames()));
        listView.setOnItemClickListener(guitarTuneClickListener);



        ukuleleSettingPopup = new BasePopupWindow(TunerApp.getInstance()){
            @Override
            public View a() {
                return b(R.layout.pop_ukulele_setting);
            }
        };

        LinearLayout ukuleleAboutUs = (LinearLayout)ukuleleSettingPopup.c(R.id.l_layout_ukulele_about_us);
        ukuleleAboutUs.setOnClickListener(aboutUsClickListener);

        ukuleleSettingPopup.d(0);

        ListView ukuleleListView = (ListView)ukuleleSettingPopup.c(R.id.list_view_ukulele_tune);
        // Positions here map to TuneUtil's ukulele indices, as used by ukuleleTuneClickListener.
        ukuleleListView.setAdapter(new TuneListAdapter(TunerApp.getInstance(), R.layout.item_tune, TuneUtil.getInstance().getUkuleleTuningNames()));
        ukuleleListView.setOnItemClickListener(ukuleleTuneClickListener);
    }

    /**
     * Builds the about dialog once; every about row shows this same instance.
     */
    private void createAboutDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.StyleDialog);
        dialogBuilder.setView(R.layout.dialog_about_us);
        aboutDialog = dialogBuilder.create();
        aboutDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * soundBinder is null until onServiceConnected runs and after a disconnect; there is then no
     * sampling to pause or resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Set before the binder check, so the next onResume still clears it even if no service was
        // connected.
        wasPaused = true;
        try {
            if (soundBinder != null)
                soundBinder.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            try {
                if (soundBinder != null)
                    soundBinder.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            wasPaused = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("onDestroy");
        // Only unbinds when a connection was made, since unbinding a connection that was never
        // made throws IllegalArgumentException. After a disconnect there is no binder to call, but
        // the connection is still unbound.
        if (this.serviceBound) {
            try {
                if (soundBinder != null) {
                    soundBinder.unregisterCallback(soundCallback);
                    soundBinder.stop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.unbindService(serviceConnection);
        }
    }

    private void bindSoundService() {
        // onResult runs on a binder thread; it forwards only the frequency, boxed as the message
        // object, and drops the offset. currentFragmentId is read when each result arrives, so a
        // result lands with whichever instrument is shown at that moment.
        this.soundCallback = new ISoundCallback.Stub() {
            @Override
            public void onResult(double frequency, double offset) {
                handler.obtainMessage(currentFragmentId, frequency).sendToTarget();
            }
        };
        this.serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                serviceBound = true;
                soundBinder = ISoundBinder.Stub.asInterface(binder);
                try {
                    soundBinder.registerCallback(soundCallback);
                    // Mode 1 is the guitar mode in modeByMenuId, matching the guitar fragment
                    // shown at startup.
                    soundBinder.setMode(1);
                    soundBinder.start();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The service has already gone here, so these calls may fail with RemoteException;
                // the binder is cleared anyway. The connection stays bound until onDestroy unbinds
                // it.
                try {
                    soundBinder.unregisterCallback(soundCallback);
                    soundBinder.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                soundBinder = null;
            }
        };
        // Binding happens only once; onCreate calls this before any connection exists.
        if (!serviceBound) {
            Intent intent = new Intent(this, SoundService.class);
            // BIND_AUTO_CREATE creates the service if it is not running, and it lives while the
            // activity holds the binding.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Highlights the settings item but leaves the shown fragment alone. The popup follows
     * currentFragmentId: the ukulele screen opens the ukulele popup, while guitar and piano both
     * open the guitar popup.
     */
    public void onClickSettingMenu(View v) {
        int id = v.getId();
        if (id != selectedMenuId) {
            findViewById(selectedMenuId).setSelected(false);
            selectedMenuId = id;
            v.setSelected(true);
        }
        if (currentFragmentId == R.id.textView_main_menu_ukulele){
            ukuleleSettingPopup.a(mainMenuLayout);
        } else {
            guitarSettingPopup.a(mainMenuLayout);
        }
    }

    /**
     * Tapping the item already selected does nothing. Coming from an instrument item, that
     * fragment is hidden directly. Coming from settings, the fragment behind it is hidden, unless
     * it is the one tapped. For example, guitar shown, settings tapped, then guitar tapped: no
     * fragment is swapped, but the mode is re-sent and the highlight moves back.
     */
    public void onClickChangeFragment(View v) {
        int id = v.getId();
        if (id != selectedMenuId) {
            if (selectedMenuId != R.id.textView_main_menu_setting) {
                getSupportDelegate().showHideFragment((SupportFragment) FragmentUtil.getInstance().getFragments().get(id), (SupportFragment) FragmentUtil.getInstance().getFragments().get(selectedMenuId));
                AudioAnalyzerUtil.getInstance().resetMatch();
            } else if (id != currentFragmentId) {
                getSupportDelegate().showHideFragment((SupportFragment) FragmentUtil.getInstance().getFragments().get(id), (SupportFragment) FragmentUtil.getInstance().getFragments().get(currentFragmentId));
                AudioAnalyzerUtil.getInstance().resetMatch();
            }
            // The service takes the mode of the screen now shown, on every switch.
            try {
                soundBinder.setMode(modeByMenuId.get(id));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Runs only when the previously highlighted item was guitar or ukulele itself; leaving
            // from the settings item or from piano calls neither stop method.
            if (selectedMenuId == R.id.textView_main_menu_guitar){
                AudioAnalyzerUtil.getInstance().stopGuitar();
            } else if (selectedMenuId == R.id.textView_main_menu_ukulele){
                AudioAnalyzerUtil.getInstance().stopUkulele();
            }
            findViewById(selectedMenuId).setSelected(false);
            selectedMenuId = id;
            currentFragmentId = id;
            v.setSelected(true);
        }
    }

    private void requestAudioPermissionIfNeeded() {
        // Runtime permission checks apply only above API 22; older versions grant RECORD_AUDIO at
        // install time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasRecordAudioPermission()) {
            requestRecordAudioPermission();
        }
    }

    private boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestRecordAudioPermission() {

        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    permissionRequestCode);

        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A denial finishes the activity whether or not a rationale would be shown. An
                    // empty result array, from a cancelled request, leaves the activity running.
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
            }
        }
    }


    /** Adapter for the tuning name lists **/
    private class TuneListAdapter extends ArrayAdapter {

        /**
         * The constructor casts the list to ArrayList<String>, so callers must pass an ArrayList
         * of strings or construction fails with ClassCastException.
         */
        private ArrayList<String> items;
        private int layoutResId;

        public TuneListAdapter(@NonNull Context context, int resource, @NonNull List objects) {
            super(context, resource, objects);
            this.items = (ArrayList<String>) objects;
            layoutResId = resource;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so the row layout's own layout params are not
                // applied against the list.
                convertView = LayoutInflater.from(TunerApp.getInstance()).inflate(layoutResId, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.text_item_tune);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(items.get(position));
            return convertView;
        }

        private final class ViewHolder {
            private TextView textView;
        }
    }

    /**
     * The message code is the instrument menu id and the object is the boxed frequency from the
     * service callback; any other code is ignored.
     */
    public static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.textView_main_menu_piano: {
                    // The cast unboxes the Double that onResult placed in the message.
                    double hz = (double) msg.obj;
                    String note = NoteUtil.noteName(hz);
                    // Piano results are forwarded only once AudioAnalyzerUtil judges the note
                    // stable. The note is sent with its lower and upper neighbour names, in that
                    // order, along with the semitone offset.
                    if (AudioAnalyzerUtil.getInstance().isStableNote(note)) {
                        AudioAnalyzerUtil.getInstance().sendPianoOffset(NoteUtil.semitoneOffset(hz));
                        AudioAnalyzerUtil.getInstance().sendPianoNotes(new String[]{NoteUtil.lowerNoteName(hz), note, NoteUtil.upperNoteName(hz)});
                    }
                }
                break;
                case R.id.textView_main_menu_guitar: {
                    double hz = (double) msg.obj;
                    String note = NoteUtil.noteName(hz);
                    // Guitar and ukulele forward every result without the stability check, leaving
                    // matching to AudioAnalyzerUtil.
                    AudioAnalyzerUtil.getInstance().sendGuitarPitch(hz, note);
                }
                break;
                case R.id.textView_main_menu_ukulele: {
                    double hz = (double) msg.obj;
                    String note = NoteUtil.noteName(hz);
                    AudioAnalyzerUtil.getInstance().sendUkulelePitch(hz, note);
                }
                break;
            }
        }
    }
}
