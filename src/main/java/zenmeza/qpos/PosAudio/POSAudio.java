/*
 * Adds headset-jack tracking to POS. A broadcast receiver watches unplug ("becoming noisy") and
 * headset-plug intents and keeps isPlugin in step. Each change is reported through setEvent with
 * POSPlug, and an unplug also calls Stop and clears isRunning. setListener with a non-null context
 * starts tracking, moving the receiver off any earlier context, and CancelListener unregisters it
 * and drops the context.
 */
package zenmeza.qpos.PosAudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Record.L;

public class POSAudio extends POS{
    private Context mContext;
    /**
     * Volatile so a change made in the receiver is seen by other threads reading it.
     */
    protected volatile boolean isPlugin = false;
    private final  BroadcastReceiver mHeadsetListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){
                // Guarded by isPlugin so repeated unplug broadcasts raise only one event.
                if (isPlugin){
                    Stop();
                    isRunning = false;
                    isPlugin = false;
                    setEvent(POSPlug,isPlugin);
                }
            }else if(intent.getAction().equals("android.intent.action.HEADSET_PLUG")){
                // Only state 0 (unplugged) and 1 (plugged) act; a missing extra or any other value
                // is ignored.
                if (intent.hasExtra("state")){
                    if (intent.getIntExtra("state", 0) == 0){
                        if (isPlugin){
                            Stop();
                            isRunning = false;
                            isPlugin = false;
                            setEvent(POSPlug,isPlugin);
                        }
                    }else if (intent.getIntExtra("state", 0) == 1){
                        if (!isPlugin){
                            isPlugin = true;
                            setEvent(POSPlug,isPlugin);
                        }
                    }
                }
            }

        }
    };
    @Override
    public boolean setListener(Context mContexts, Event mEvents) {
        super.setListener(mContexts, mEvents);
        boolean isReceiver = false;
        // A null context still passes to the superclass, but no receiver is registered and false
        // is returned.
        if (mContexts == null){

        }else{
            // Unregisters from the earlier context first, so repeated calls leave only one
            // registration.
            if (mContext != null) {
                try {
                    mContext.unregisterReceiver(mHeadsetListener);
                } catch (Exception e) {
                    L.e("音频注销广播崩溃");
                }
            }
            mContext = mContexts;
            try {
                IntentFilter mAudioMonitorFilter = new IntentFilter();
                mAudioMonitorFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                mAudioMonitorFilter.addAction("android.intent.action.HEADSET_PLUG");
                mAudioMonitorFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                mContext.registerReceiver(mHeadsetListener, mAudioMonitorFilter);
                isReceiver = true;
            } catch (Exception e) {
                L.e("音频注册广播异常！");
            }
        }
        return isReceiver;
    }

    @Override
    public void CancelListener() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mHeadsetListener);
            } catch (Exception e) {
                L.e("音频注销广播异常！");
            }
        }
        mContext = null;
        super.CancelListener();
    }

}
