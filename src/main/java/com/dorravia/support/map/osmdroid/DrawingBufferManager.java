/*
 * Holds process-wide settings for DrawingBuffer: the default margin and the image pipeline's
 * bitmap factory that buffers allocate from. initialize must run before any buffer is built.
 */
package com.dorravia.support.map.osmdroid;

import android.content.Context;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.soloader.SoLoader;

import java.io.IOException;

public class DrawingBufferManager {

    /**
     * Margin in pixels added to each side of a buffer.
     */
    private static int defaultBufferMargin = 200;

    private static PlatformBitmapFactory bitmapFactory;

    public static int getDefaultBufferMargin() {
        return defaultBufferMargin;
    }

    public static void setDefaultBufferMargin(int defaultBufferMargin) {
        DrawingBufferManager.defaultBufferMargin = defaultBufferMargin;
    }

    public static void initialize(final Context context) {
        // Only the first call initialises; later calls keep the existing factory, even when given
        // another context.
        if(bitmapFactory == null){
            try {
                SoLoader.init(context, 0);
            } catch (IOException ioe) {
                throw new RuntimeException("Could not initialize SoLoader", ioe);
            }
            try{
                if(!ImagePipelineFactory.hasBeenInitialized()){
                    ImagePipelineFactory.initialize(context);
                }
            }catch (NullPointerException ignored){

            }

            bitmapFactory = ImagePipelineFactory.getInstance().getPlatformBitmapFactory();
        }
    }

    public static PlatformBitmapFactory getBitmapFactory() {
        return bitmapFactory;
    }
}
