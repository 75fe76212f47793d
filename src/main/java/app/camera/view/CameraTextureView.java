/*
 * Shows a camera preview on a TextureView, scaled to fill the view around its center. The
 * constructor registers the view as its own surface listener. Once the surface is available, the
 * transform is computed from the view's laid-out size and the stored preview size. The camera is
 * then bound to the texture and started, and any failure is only logged.
 */
package app.camera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

public class CameraTextureView  extends TextureView implements TextureView.SurfaceTextureListener {

    public SurfaceTexture surfaceTexture;
    public Camera camera;
    public float previewWidth,previewHeight;
    public Context context;

    /**
     * width and height are the camera preview's pixel size, not the view's size.
     */
    public CameraTextureView(Context context, Camera camera, int width, int height) {
        super(context);
        this.context = context;
        this.camera = camera;
        this.previewWidth = width;
        this.previewHeight = height;

        setSurfaceTextureListener(this);
    }

    public final void updateTransform() {
        float ox = getWidth();//控件真实宽度（像素值）
        float oy = getHeight();//控件真实高度
        float preview_ox = previewWidth;//预览图真实宽度
        float preview_oy = previewHeight;//预览图真实高度
        float sx = preview_ox / ox;//预览图相对于控件的x轴比例
        float sy = preview_oy / oy;//预览图相对于控件的y轴比例
        Matrix matrix = new Matrix();//创建matrix
        int px = (int) (ox / 2.0f);//计算控件中点x
        int py = (int) (oy / 2.0f);//计算控件中点y

        matrix.preScale(sx, sy, px, py);//preScale是预矩阵乘法，即先对预览图进行缩放
        // This takes the larger of the two view-to-preview ratios, so the scaled preview covers
        // both axes. Example: view 1000x1000 and preview 2000x1000 give sx=2 and sy=1, then
        // max(0.5, 1)=1, so the 2000x1000 image stays centered with its sides cropped.
        float minimum = Math.max(ox / preview_ox, oy / preview_oy);
        matrix.postScale(minimum, minimum, px, py);//postScale是后矩阵乘法，在缩放完后再进行缩放能够做到FILL CENTER的需求
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i("TextureCameraView","onSurfaceTextureAvailable...");
        surfaceTexture = surface;
        updateTransform();
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            Log.d("TextureCameraView", "Camera preview started.");
        } catch (Exception e){
            Log.e("TextureCameraView", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i("TextureCameraView","onSurfaceTextureDestroyed...");
        // Returning true lets the view release the SurfaceTexture. The camera preview is not
        // stopped here.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i("TextureCameraView","onSurfaceTextureSizeChanged...");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
