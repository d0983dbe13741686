/*
 * A freehand drawing view that shows each stroke live over an offscreen bitmap and, when the
 * finger lifts, draws the stroke into that bitmap for good. Each local touch step (down, move, up)
 * is also sent as a GraffitiCommand to the peer at ip, with only that step's coordinates filled
 * and the others set to "". drawCommand replays a peer's steps from a Bundle through the same
 * touch_start, touch_move and touch_up helpers, so local and remote strokes share mPath, mX/mY and
 * the bitmap. Steps must arrive as start, then moves, then up, because move and up only extend a
 * path that is already open.
 */
package com.altavex.dTourist.document.command;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.altavex.command.GraffitiCommand;
import com.altavex.dTourist.document.utilies.GraffitiCommandSend;

import java.util.ArrayList;

public class GraffitiView extends View {
	/**
	 * Peer address; when it is null or empty, touches are drawn but nothing is sent.
	 */
	private String ip="";
	/**
	 * Holds every finished stroke; its size comes from the constructor's width and height, not
	 * from the view's measured size.
	 */
	private Bitmap  mBitmap;
	private Canvas  mCanvas;
	/**
	 * The stroke in progress; it is null between strokes, and then touch_move and touch_up leave
	 * the path alone.
	 */
	private Path    mPath;
	private Paint   mPaint;
	private Paint   mBitmapPaint;
	private DrawPath dp;
	/**
	 * Static, so all instances share it, and each constructor replaces it with a new empty list.
	 */
	private static ArrayList<DrawPath> savePath;
	private int screenWidth;
	private int screenHeight;
	
	public GraffitiView(Context context, int width, int height,String ip) {
		super(context);
		this.screenWidth=width;
		this.screenHeight=height;
		this.ip=ip;
		// ARGB_8888 uses 4 bytes per pixel, so for example 1280x720 takes about 3.7 MB.
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);//设置抗锯齿  
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);//设置前景色  
		mPaint.setStrokeJoin(Paint.Join.ROUND);//设置结合处为圆弧  
		mPaint.setStrokeCap(Paint.Cap.SQUARE); //设置笔触为方形  
		mPaint.setStrokeWidth(5); //设置线宽  
		savePath = new ArrayList<GraffitiView.DrawPath>();
	}
	@Override
	public void onDraw(Canvas canvas) {
		// The bitmap is drawn first and the open path on top of it, so the stroke in progress
		// shows over the finished ones.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint); // 绘制正在画的路径
			
		}
		
	}
	private float mX, mY; //记录手指的位置
	/**
	 * A move adds a segment only when it travels at least 4 pixels on one axis; smaller moves keep
	 * the old anchor point.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private void touch_start(float x, float y) {
		if (mPath != null) {
			mPath.moveTo(x, y);
		}
		mX = x;
		mY = y;
		System.out.println("X:"+mX+";Y:"+mY);
		
	}
	private void touch_move(float x, float y) {


		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			if (mPath != null) {
				// The previous point is the control point and the midpoint is the end point, which
				// smooths the line; from (0,0) to (10,4) this gives control (0,0) and end (5,2),
				// and then mX, mY become 10, 4.
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			}
			
			mX = x;
			mY = y;
		
		}
		// dx and dy are logged even when the move was below the tolerance and skipped.
		System.out.println("X:"+dx+";Y:"+dy);
	}
	//手指抬起时，将路径画到位图画布上
	private void touch_up() {
		
		if (mPath != null) {
			// Closes the gap from the last midpoint to the last accepted point.
			mPath.lineTo(mX, mY);
		}
		System.out.println("X:"+mX+";Y:"+mY);
		if (mCanvas != null) {
			mCanvas.drawPath(mPath, mPaint);
		}
		// Clearing mPath ends the stroke, so onDraw stops drawing it separately now that it is in
		// the bitmap.
		mPath = null;
	}

	

	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		System.out.println("X:"+x+";Y:"+y);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each press starts a new Path; dp pairs it with the shared paint.
			mPath = new Path();
			
			dp = new DrawPath();
			dp.path = mPath; 
			dp.paint = mPaint;
			touch_start(x, y);
			invalidate();
			//send the coordinates
			if(ip!=null&&!ip.isEmpty()){
			GraffitiCommand graffitiCommand=new GraffitiCommand();
			graffitiCommand.setBusinessName("com.altavex.document");
			graffitiCommand.setBusinessType("graffiti");
			
			// The coordinates travel as text from String.valueOf (12.5f becomes "12.5"), and
			// drawCommand on the peer reads them back with Float.parseFloat.
			graffitiCommand.setTouch_start_X(String.valueOf(x));	
			graffitiCommand.setTouch_start_Y(String.valueOf(y));
			
			graffitiCommand.setTouch_move_X("");	
			graffitiCommand.setTouch_move_Y("");	
			
			graffitiCommand.setTouch_up_X("");	
			graffitiCommand.setTouch_up_Y("");	
			sendCommand(ip,graffitiCommand);	
			}
			break;
		case MotionEvent.ACTION_MOVE:
			
			touch_move(x, y);
			invalidate();
			if(ip!=null&&!ip.isEmpty()){
				GraffitiCommand graffitiCommand=new GraffitiCommand();
				graffitiCommand.setBusinessName("com.altavex.document");
				graffitiCommand.setBusinessType("graffiti");
				
				graffitiCommand.setTouch_start_X("");	
				graffitiCommand.setTouch_start_Y("");
				
				graffitiCommand.setTouch_move_X(String.valueOf(x));	
				graffitiCommand.setTouch_move_Y(String.valueOf(y));	
				
				graffitiCommand.setTouch_up_X("");	
				graffitiCommand.setTouch_up_Y("");	
				sendCommand(ip,graffitiCommand);	
			}
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			
			invalidate();
			if(ip!=null&&!ip.isEmpty()){
				GraffitiCommand graffitiCommand=new GraffitiCommand();
				graffitiCommand.setBusinessName("com.altavex.document");
				graffitiCommand.setBusinessType("graffiti");
				
				graffitiCommand.setTouch_start_X("");	
				graffitiCommand.setTouch_start_Y("");
				
				graffitiCommand.setTouch_move_X("");	
				graffitiCommand.setTouch_move_Y("");
				
				// Sends mX/mY, the last accepted point, rather than the raw event position,
				// because touch_up ended the stroke there.
				graffitiCommand.setTouch_up_X(String.valueOf(mX));	
				graffitiCommand.setTouch_up_Y(String.valueOf(mY));	
				
				sendCommand(ip,graffitiCommand);	
			}
			break;
		
		}
		// Returning true consumes ACTION_DOWN, so the view keeps getting the MOVE and UP events of
		// the same gesture.
		return true;
	}
	private class DrawPath {
		public Path path;// 路径
		public Paint paint;// 画笔
	}

	/**
	 * A new sender is built for every step, bound to the given ip.
	 */
	public void sendCommand(String ip,GraffitiCommand graffitiCommand){
		GraffitiCommandSend gcs=new GraffitiCommandSend(ip,graffitiCommand);
		// Sent under the graffiti business, so the peer hands it to GraffitiBusiness.
		gcs.sendGraffitiCommand("com.altavex.graffiti", "graffiti");
	}

	/**
	 * 对方的一步涂鸦：开始、移动或抬起，只有这一步的坐标不为空
	 */
	public void drawCommand(Bundle bundle) {
		// Only one branch runs: a start opens a new path, while a move or up arriving with no open
		// stroke is dropped; TextUtils.isEmpty treats missing keys like "".
		if (!TextUtils.isEmpty(bundle.getString("TOUCH_START_X"))) {
			mPath = new Path();
			touch_start(Float.parseFloat(bundle.getString("TOUCH_START_X")), Float.parseFloat(bundle.getString("TOUCH_START_Y")));
		} else if (mPath != null && !TextUtils.isEmpty(bundle.getString("TOUCH_MOVE_X"))) {
			touch_move(Float.parseFloat(bundle.getString("TOUCH_MOVE_X")), Float.parseFloat(bundle.getString("TOUCH_MOVE_Y")));
		} else if (mPath != null && !TextUtils.isEmpty(bundle.getString("TOUCH_UP_X"))) {
			// mX/mY are set before touch_up so that its lineTo ends at the peer's lift point.
			mX = Float.parseFloat(bundle.getString("TOUCH_UP_X"));
			mY = Float.parseFloat(bundle.getString("TOUCH_UP_Y"));
			touch_up();
		}
		// Invalidates after any branch, even when the bundle matched none.
		invalidate();
	}
	
}
