/*
 * Signature dialog for a card payment. onCreate fills the transaction labels from the given
 * CreditCard, then places a PaintView in the tablet area where the cardholder draws. The clear
 * button wipes the drawing. The OK button renders the view to a bitmap and hands it to the
 * DialogListener's refreshActivity before dismissing, so the listener receives the signature while
 * the dialog is still open.
 */
package com.qualator.appfabu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手写签名面板：显示交易信息，持卡人签名后回传签名图片
 *
 */
public class WritePadDialog extends Dialog {
	private CreditCard creditCard;
	private DialogListener dialogListener;
	private PaintView mView;

	public WritePadDialog(Context context, Handler handler, CreditCard creditCard, DialogListener dialogListener) {
		super(context);
		this.creditCard = creditCard;
		this.dialogListener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_pad);
		setText(R.id.merchantNameVal, "商户号：" + creditCard.getMercId());
		setText(R.id.orderIDVal, "订单号：" + creditCard.getOrderId());
		setText(R.id.termianalVal, "终端号：" + creditCard.getKsn());
		setText(R.id.transIDVal, "流水号：" + creditCard.getLogNo());
		// The date shown is the device clock at the moment the dialog is created, not a time taken
		// from the card data.
		setText(R.id.transDateVal, "日期：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		setText(R.id.creadCardIDVal, "卡号：" + creditCard.getAccount());
		setText(R.id.moneyVal, "金额：" + creditCard.getMoney());

		mView = new PaintView(getContext());
		((FrameLayout) findViewById(R.id.tablet_view)).addView(mView);
		findViewById(R.id.tablet_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mView.clear();
			}
		});
		findViewById(R.id.tablet_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogListener.refreshActivity(mView.getSignature());
				dismiss();
			}
		});
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * 签名区：随手指移动画线
	 */
	private static class PaintView extends View {
		private final Paint paint = new Paint();
		private final Path path = new Path();

		public PaintView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			paint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A down event starts a new subpath so separate strokes are not joined. Every other
			// action, move and up alike, extends the current line to the touch point. Returning
			// true keeps the view receiving the rest of the gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			return true;
		}

		public void clear() {
			path.reset();
			invalidate();
		}

		public Bitmap getSignature() {
			// createBitmap rejects a zero width or height, so a view not yet laid out still yields
			// a 1×1 image. draw() runs onDraw, which puts a white background under the strokes.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
