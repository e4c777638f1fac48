/*
 * Runs the decode loop for QRActivity. StartDecoding asks the camera for one preview frame tagged
 * DECODE; handleMessage receives the frame bytes with width in arg1 and height in arg2 and passes
 * them to QRDecode. A hit is posted as SUCCESS to the activity's handler and forwarded to
 * onDecode; a miss is posted as START, which requests the next frame, so frames keep being tried
 * until a code is read.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.PlanarYUVLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class QRActivityHandler extends Handler 
{
	private static final String TAG = QRActivityHandler.class.getSimpleName();
	private final QRActivity activity;
	private final QRCodeReader reader;
	
	/**
	 * Message codes for what; each case in handleMessage depends on them being distinct.
	 */
	public final int START = 9;
	public final int AUTO_FOCUS = 10;
	public final int RESTART = 11;
	public final int SUCCESS = 12;
	public final int DECODE = 15;
    // State variables...
	private enum State 
	{
	    	PREVIEW,
	    	SUCCESS,
	    	DONE
	}
	/**
	 * restartPreviewAndDecode acts only when this is SUCCESS, returning it to PREVIEW.
	 */
	private State state;

	
	public QRActivityHandler(QRActivity activity) 
	{
		this.activity = activity;
		reader = new QRCodeReader();
	}


	/**
	 * Each call asks for exactly one frame; the loop continues only because QRDecode answers every
	 * frame with either START or SUCCESS.
	 */
	public void StartDecoding()
	{
		CameraManager.get().requestPreviewFrame(this, DECODE);
        restartPreviewAndDecode();
	}

	
	@Override
	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
		case START:
			LogUtil.i(QRActivityHandler.TAG,"Start");
			StartDecoding();
			break;
		case AUTO_FOCUS:
			LogUtil.i(QRActivityHandler.TAG,"AutoFocus");
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			break;
		case RESTART:
			LogUtil.i(QRActivityHandler.TAG,"Restart");
			restartPreviewAndDecode();
			break;
		case SUCCESS:
			LogUtil.i(QRActivityHandler.TAG,"Success");
			activity.onDecode((Result) message.obj);
			break;
		case DECODE:
			LogUtil.i(QRActivityHandler.TAG,"Decode");
			// Focus is requested again for each frame before it is decoded.
			CameraManager.get().requestAutoFocus(this, 1000);
			QRDecode((byte[])message.obj, message.arg1, message.arg2);
			break;
		}
	}
	

	/**
	 * Decode the preview frame, and time how long it took. For efficiency,
	 * reuse the same reader objects from one decode to the next.
	 *
	 * @param data   The YUV preview frame.
	 * @param width  The width of the preview frame.
	 * @param height The height of the preview frame.
	 */
	private void QRDecode(byte[] data, int width, int height) 
	{
		LogUtil.i(QRActivityHandler.TAG,"QRDecode(" + width + "," + height + ")");
		long start = System.currentTimeMillis();
		Result rawResult = null;

		// A frame with zero or negative size skips decoding and counts as a miss, so a new frame
		// is requested.
		if (width > 0 && height > 0) 
		{
			// The luminance source covers the whole frame, from offset 0,0 at full width and
			// height.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try 
			{
				rawResult = reader.decode(bitmap);
			} 
			catch(ReaderException re)
			{
				LogUtil.i(QRActivityHandler.TAG,"ReaderException: " + re.getLocalizedMessage());
			}
			finally 
			{
				// The reader is reused across frames, so it is reset after every attempt,
				// successful or not.
				reader.reset();
			}
		}

		if (rawResult != null) 
		{
			long stop = System.currentTimeMillis();
			LogUtil.d(QRActivityHandler.TAG,"QR Code (" + (stop - start) + "ms):\n" + rawResult.toString());
			// Sent through the activity's handler, so onDecode runs on that handler's looper
			// thread.
			Message message = Message.obtain(activity.getQrActivityHandler(), SUCCESS, rawResult);
			message.sendToTarget();
		} 
		else 
		{
			Message message = Message.obtain(activity.getQrActivityHandler(), START);
			message.sendToTarget();
		}
	}
	

	 private void restartPreviewAndDecode() 
	 {
	    if (state == State.SUCCESS) 
	    {
	      state = State.PREVIEW;
	      CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
	    }
	 }

}
