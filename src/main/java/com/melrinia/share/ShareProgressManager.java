/*
 * Relays share progress states to one ShareProgressHandler supplied at construction. Sharers call
 * setCurrentState with a state constant and a ProgressEvent wrapping the bean. It records the
 * state, packs both into a Message and dispatches it to the handler method for that state. Because
 * handleMessage is called directly instead of being posted, each callback runs synchronously on
 * the caller's thread before setCurrentState returns.
 */
package com.melrinia.share;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.melrinia.share.model.ShareInfoBean;

public class ShareProgressManager {

  /**
   * Values begin at 2; any value outside 2 to 6 falls into the default branch and no callback
   * fires.
   */
  public static final int STATE_PREPARE_DATA = 2;
  public static final int STATE_SHARE_SEND = 3;
  public static final int STATE_RECEIVE_RESULT = 4;
  public static final int STATE_SHARE_CANCEL = 5;
  public static final int STATE_SHARE_ERROR = 6;

  public interface ShareProgressHandler {

    void onPrepareData(@Nullable ProgressEvent event);

    void onShareSend(@Nullable ProgressEvent event);

    void onReceiveResult(@Nullable ProgressEvent event);

    void onShareCancel(@Nullable ProgressEvent event);

    void onShareError(@Nullable ProgressEvent event);
  }

  /**
   * Immutable wrapper around the bean so each callback knows which share it concerns; createEvent
   * is the shorthand the sharers use.
   */
  public static class ProgressEvent {

    private ShareInfoBean shareInfoBean;

    public ProgressEvent(ShareInfoBean shareInfoBean) {
      this.shareInfoBean = shareInfoBean;
    }

    public ShareInfoBean getShareInfoBean() {
      return shareInfoBean;
    }
  }

  private ShareProgressHandler shareProgressHandler;



  public ShareProgressManager(ShareProgressHandler handler) {
    this.shareProgressHandler = handler;
  }

  public static ProgressEvent createEvent(ShareInfoBean bean){
    return new ProgressEvent(bean);
  }

  private int currentState;

  /**
   * Although bound to the main looper, this handler never queues messages; setCurrentState invokes
   * handleMessage itself.
   */
  private Handler handler = new Handler(Looper.getMainLooper()){
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int state = msg.what;
      // The cast is safe because setCurrentState always stores a ProgressEvent (possibly null) as
      // obj.
      ProgressEvent event = (ProgressEvent) msg.obj;
      switch (state){
        case STATE_PREPARE_DATA:
          shareProgressHandler.onPrepareData(event);
          break;
        case STATE_SHARE_SEND:
          shareProgressHandler.onShareSend(event);
          break;
        case STATE_RECEIVE_RESULT:
          shareProgressHandler.onReceiveResult(event);
          break;
        case STATE_SHARE_CANCEL:
          shareProgressHandler.onShareCancel(event);
          break;
        case STATE_SHARE_ERROR:
          shareProgressHandler.onShareError(event);
          break;
        default:
            break;
      }
    }
  };

  public void setCurrentState(int state,ProgressEvent event){
    this.currentState = state;
    // obtainMessage sets what to the state and obj to the event; the callback has finished by the
    // time recycle hands the message back to the pool, since it was never enqueued.
    Message msg = handler.obtainMessage(state,event);
    handler.handleMessage(msg);
    msg.recycle();
  }
}
