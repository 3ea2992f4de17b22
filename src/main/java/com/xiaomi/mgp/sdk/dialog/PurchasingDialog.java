/*
 * Shows a dialog that spins a circle image while a purchase is in progress and offers one
 * completion button. Every constructor passes through init, which loads the layout by resource
 * name and wires the button to notify the optional listener and then dismiss. Each show starts a
 * fresh endless rotation. The dismiss listener registered there ends the animator and drops the
 * view references, so the animation runs only while the dialog is visible.
 */
package com.xiaomi.mgp.sdk.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

public class PurchasingDialog extends Dialog {

  private Context mContext;
  private OnButtonClickListener onButtonClickListener;
  /**
   * Callback for the completion button; it runs before the dialog dismisses itself.
   */
  public interface OnButtonClickListener{
    void onConfirm();//确定购买
  }
  private AppCompatImageView circle;
  private ObjectAnimator objectAnimator = null;
  /**
   * One full turn of the spinner takes 2250 ms, that is 2.25 seconds.
   */
  private long duration = 2250L;


  public PurchasingDialog(@NonNull Context context) {
    super(context);
    init(context);
  }

  public PurchasingDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    init(context);
  }

  protected PurchasingDialog(@NonNull Context context, boolean cancelable,
      @Nullable DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init(context);
  }

  @Override
  public void show() {
    super.show();
    //开始动画
    startAnim();
    // Registered after the animation starts so that any dismissal, from the button or from code,
    // stops the endlessly repeating animator.
    setOnDismissListener(dialog -> endAnim());
  }

  private void init(Context mContext){
    this.mContext = mContext;
    setContentView(ResourceHelper.getIdentifier(mContext,"R.layout.migame_layout_purchasing"));
    // Back press is disabled here and outside touch is disabled in startAnim, so the dialog closes
    // only through the button or a dismiss call from code.
    setCancelable(false);
    findViewById(ResourceHelper.getIdentifier(mContext,"R.id.btn_purchasing_completed")).
      setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The listener is optional; without one the button only dismisses.
          if (onButtonClickListener != null){
            onButtonClickListener.onConfirm();
          }
          dismiss();
        }
      });
  }

  public void setOnButtonClickListener(
      OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
  }

  private void startAnim(){
    setCanceledOnTouchOutside(false);
    circle =
        findViewById(ResourceHelper.getIdentifier(mContext,"R.id.iv_purchasing_circle"));
    // Animates the view's rotation property from 0 to 360 degrees; with RESTART each cycle jumps
    // back to 0, which looks the same as 360, so the spin appears continuous.
    objectAnimator = ObjectAnimator.ofFloat(circle, "rotation", 0f, 360f);
    objectAnimator.setDuration(duration);
    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    objectAnimator.start();
  }

  private void endAnim(){
    // end() moves the animator to its final value and stops further repeats; clearing the fields
    // lets a later show build a new animator.
    objectAnimator.end();
    objectAnimator = null;
    circle = null;
  }
}
