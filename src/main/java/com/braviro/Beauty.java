/*
 * Runs a native beautify pass on a bitmap: the pixels are split into a one-byte-per-pixel grey
 * plane and a three-byte BGR plane, both are handed with the face data and seven effect levels to
 * FaceBeauty, and the two planes are merged back into a new ARGB_8888 bitmap of the same size.
 */
package com.braviro;

import android.graphics.Bitmap;
import android.util.Log;

import com.cymezo.idPhotoVerify.model.BeautyLevelBean;

import java.nio.ByteBuffer;

public class Beauty {

    static{
        // Loads the native library when the class is initialised; the native methods below can
        // only be called once this succeeds.
        System.loadLibrary("Beauty");
    }

    /**
     * Keeps the fourth byte of every four-byte pixel, so the result holds one byte per pixel.
     */
    private byte[] extractAlpha(Bitmap bitmap){
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] byteArray = buffer.array();
        byte[] alphaArray = new byte[byteArray.length / 4];
        for(int i=0;i<byteArray.length/4;++i){
            alphaArray[i] = byteArray[4*i+3];
        }
        return alphaArray;
    }

    /**
     * Reverses the first three bytes of every pixel into a packed array, e.g. pixel bytes
     * [p0,p1,p2,p3] become [p2,p1,p0] and p3 is dropped.
     */
    private byte[] extractRgb(Bitmap bitmap){
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] byteArray = buffer.array();
        byte[] resultArray = new byte[byteArray.length / 4*3];
        for(int i=0;i<byteArray.length/4;++i){
            resultArray[3*i] = byteArray[4*i+2];
            resultArray[3*i+1] = byteArray[4*i+1];
            resultArray[3*i+2] = byteArray[4*i];
        }
        return resultArray;
    }

    public Bitmap beautify(BeautyLevelBean beautyLevelBean, byte[] faceJson, Bitmap input){
        //输出grey，也就是argb通道中的a
        byte[] grey = extractAlpha(input);

        //输出BGR三通道
        byte[] img = extractRgb(input);

        // Each level is halved before it is passed. The output is rebuilt from grey and img after
        // this call and the return code is only logged, so the result is whatever FaceBeauty
        // leaves in those arrays.
        int operationResult = FaceBeauty(input.getWidth(), input.getHeight(),
                beautyLevelBean.getLeyelarge()/2, beautyLevelBean.getReyelarge()/2, beautyLevelBean.getMouthlarge()/2,
                beautyLevelBean.getSkinwhite()/2, beautyLevelBean.getSkinsoft()/2, beautyLevelBean.getCoseye()/2,
                beautyLevelBean.getFacelift()/2, faceJson, grey, img);
        Log.d("Beauty", "operationResult:" + operationResult);


        //构建新的图片
        byte[] argb = new byte[grey.length * 4];
        // Undoes the reversal done in extractRgb and puts the grey byte back as the fourth byte,
        // restoring the input's per-pixel byte order.
        for(int i=0;i<img.length/3;++i){
            argb[4*i] = img[3*i+2];
            argb[4*i+1] = img[3*i+1];
            argb[4*i+2] = img[3*i];
            argb[4*i+3] = grey[i];
        }
        Bitmap pictureBitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        pictureBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));

        return pictureBitmap;
    }


    private native int FaceBeauty(int picwidth, int picheight, double leyelarge, double reyelarge, double mouthlarge, double skinwhite, double skinsoft, double coseye,
                                  double facelift, byte[] faceJson, byte[] grey, byte[] img);

    public native int BeautyVersion();

}
