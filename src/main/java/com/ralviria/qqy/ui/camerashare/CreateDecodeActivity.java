/*
 * Shows a QR code for the share URL taken from the launching intent, with a logo drawn over its
 * centre, and lets the user save that code as a PNG of 200, 500 or 1000 pixels. onCreate reads the
 * URL, wires the buttons and size popup, then renders a 600 by 600 code into the image view. The
 * popup's three callbacks all go through downCodeImage, which builds a 1000-pixel code and scales
 * it down with resizeImage. That works because resizeImage's scale factors are fixed to a
 * 1000-pixel source. The url and logo fields are set once during onCreate and read by every later
 * render.
 */
package com.ralviria.qqy.ui.camerashare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.freamwork.view.popup.DouFiveOnClickListener;
import com.ralviria.qqy.freamwork.view.popup.DouTenOnClickListener;
import com.ralviria.qqy.freamwork.view.popup.DouTwoOnClickListener;
import com.ralviria.qqy.freamwork.view.popup.TitlePopup;
import com.ralviria.qqy.model.ShareEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Handles clicks on the back and create buttons, and also receives the three size choices from the
 * popup.
 */
public class CreateDecodeActivity extends BaseActivity  implements View.OnClickListener, DouTwoOnClickListener,DouFiveOnClickListener,DouTenOnClickListener{

    private ImageButton btn_bck;
    private ImageButton btn_decode_create;
    private ImageView img_decode;
    /**
     * Decoded from a drawable in initView; createCodeImage scales it to 80 by 80 pixels (twice
     * IMAGE_HALFWIDTH) before drawing it over the code.
     */
    private Bitmap logo;
    /**
     * Half the side of the square logo area in pixels. It is used both to scale the logo and to
     * bound the centre window of the code that the logo replaces.
     */
    private static final int IMAGE_HALFWIDTH = 40;
    private ShareEntity shareEntity;
    /**
     * Puts the save time into the file name with one-second resolution, so two saves in the same
     * second get the same name and the later one replaces the earlier file.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private  TitlePopup popWindow = null;
    /**
     * Content encoded in the QR code. It is empty when the intent carries no share entity, and
     * then createCodeImage returns null.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_decode);
        // initValue must run before the first render so url is set, and initView before it so logo
        // and img_decode exist.
        initValue();
        initView();
        showCodeImage(600, 600);
    }
    
    private void initValue(){
    	// getExtras() is dereferenced directly, so the intent is expected to carry extras; only a
    	// missing or null entity falls back to the empty URL.
    	shareEntity = (ShareEntity) getIntent().getExtras().get("shareEntity");
    	if (shareEntity != null) {
			url = shareEntity.getShareUrl();
		}else {
			url = "";
		}
    }

    /**
     * 加载初始化信息
     */
    private void initView() {
        btn_bck = (ImageButton) findViewById(R.id.btn_bck);
        btn_bck.setOnClickListener(this);
        logo = BitmapFactory.decodeResource(super.getResources(),R.drawable.push_icon);
        btn_decode_create = (ImageButton) findViewById(R.id.btn_decode_create);
        btn_decode_create.setOnClickListener(this);
        // Each of the popup's three size entries calls back into this activity through the
        // listeners set on the next lines.
        popWindow = new TitlePopup(this);
		popWindow.setmDouTwoOnClickListener(this);
		popWindow.setmDouFiveOnClickListener(this);
		popWindow.setmDouTenOnClickListener(this);
        img_decode = (ImageView) findViewById(R.id.img_decode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_bck:
            finish();
            overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            break;
        case R.id.btn_decode_create:
            // Anchors the size popup to the create button; the chosen size arrives in one of the
            // onClickDou callbacks.
            popWindow.showPopupWindow(btn_decode_create);
            break;

        default:
            break;
        }
    }

	@Override
	public void onClickDouTwo() {
			// Each size option saves a square image of that side length.
			downCodeImage(200,200);		
	}

	@Override
	public void onClickDouFive() {
		downCodeImage(500,500);
	}

	@Override
	public void onClickDouTen() {
		downCodeImage(1000,1000);
	}

    /**
     * 
     * 二维码显示
     * 
     * @param width
     *            二维码宽度
     * @param height
     *            二维码高度
     */
    private void showCodeImage(int width, int height) {
        try {
            // A null result, for an empty URL or a failed encode, clears the image view; any other
            // failure is only logged.
            Bitmap bm = createCodeImage(url, logo, width, height);
            img_decode.setImageBitmap(bm);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
  /**
     * 生成指定尺寸的二维码并保存为图片
     * 
     * @param width
     *            图片宽度
     * @param height
     *            图片高度
     */
    private void downCodeImage(int width, int height) {
    	// The code is generated at a fixed 1000 pixels whatever size was asked for, because
    	// resizeImage takes its scale from that width; width and height only set the final size.
    	Bitmap bm = createCodeImage(url, logo, 1000, 1000);
    	// Null means the URL is empty or encoding failed, so nothing is written.
    	if (bm == null) {
    		Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	 // For the 200 option the scale is 200/1000 = 0.2, so the 1000-pixel code comes out at 200
    	 // by 200.
    	 bm = resizeImage(bm, width, height);
    	 
         String filePathPrint = "/二维码-" + sdf2.format(new Date()) + ".png";
        
         // Creates the save directory on first use. Its result is not checked, so a failure shows
         // up later as an exception from FileOutputStream and the failure toast.
         new File(Path.DECODE_PATH).mkdirs();
         File f = new File(Path.DECODE_PATH, filePathPrint);
         
         // An earlier file with the same timestamped name is removed before writing.
         if (f.exists()) {
     		   
     		    f.delete();
     		   
     	 }
         
         FileOutputStream out = null;
         try {
     		out = new FileOutputStream(f);
     		bm.compress(Bitmap.CompressFormat.PNG, width/10, out);
     		out.flush();
     		out.close();
     		Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
       
             // Asks the media scanner to index the new file so gallery apps can list it.
             Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
             Uri uri=Uri.fromFile(f);
             intent.setData(uri);
             sendBroadcast(intent);
     	} catch (Exception e) {
     		Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
     		e.printStackTrace();

     	} finally {
     		if (out != null) {
     			try {
     				out.close();
     			} catch (Exception e) {
     				e.printStackTrace();
     			}
     		}
     	}
    }
    
    
    /**
     * Scales by w/1000 and h/1000 instead of by the bitmap's real size, so only a 1000-pixel
     * source comes out at exactly w by h. Filtering (true) smooths the downscaled result.
     */
    public static Bitmap resizeImage(Bitmap bitmap,int w,int h) {
        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        // 源图按1000像素生成
        float scaleWidth = newWidth/1000f;
        float scaleHeight = newHeight/1000f;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
             
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height,
                matrix, true);
         
        return resizedBitmap;
}
    
    private Bitmap shot(Activity activity) {  
        View view = activity.getWindow().getDecorView();  
        view.setDrawingCacheEnabled(true);  
        view.buildDrawingCache();  
        Bitmap b1 = view.getDrawingCache();  
        // 获取状态栏高度  
        Rect frame = new Rect();  
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        int statusBarHeight = frame.top;  
        Log.i("TAG", "" + statusBarHeight);  
        // 获取屏幕长和高  
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();  
        int  height = activity.getWindowManager().getDefaultDisplay().getHeight()-statusBarHeight;
        // 去掉状态栏  
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height);  
        view.destroyDrawingCache();  
        return b;  
    }
    
    /**
     * 生成二维码
     * 
     * @param url
     *            二维码内容
     * @param mBitmap
     *            中间的logo图片
     * @param width
     *            二维码宽度
     * @param height
     *            二维码高度
     * @return 二维码图片，内容为空或生成失败时返回null
     */
    public Bitmap createCodeImage(String url, Bitmap mBitmap, int width,
            int height) {

        // Stays null when url is null or empty, and that null is what the caller receives as "no
        // code".
        Bitmap bitmap = null;
        try {
            if (url != null && !"".equals(url) && url.length() >= 1) {
                Matrix m = new Matrix();

                // Scale factors that turn the logo into an 80 by 80 bitmap. A null logo throws
                // inside this try, and the method then returns null.
                float sx = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getWidth();
                float sy = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getHeight();

                // 设置缩放信息
                m.setScale(sx, sy);
                Bitmap bitmap1 = Bitmap.createBitmap(mBitmap, 0, 0,
                        mBitmap.getWidth(), mBitmap.getHeight(), m, false);

                MultiFormatWriter writer = new MultiFormatWriter();

                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                // UTF-8 lets non-ASCII content, such as Chinese text, be encoded.
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                
                // 二维码主体(头像区外)全部数据初始化
                BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                        BarcodeFormat.QR_CODE, width, height, hst);
                // The matrix size is read back and used for all later indexing, rather than the
                // requested width and height.
                int widthNew = bitMatrix.getWidth();
                int heightNew = bitMatrix.getHeight();
                int halfW = widthNew / 2;
                int halfH = heightNew / 2;

                // 给头像区域添加像素值
                int[] pixels = new int[widthNew * heightNew];
                for (int y = 0; y < heightNew; y++) {
                    for (int x = 0; x < widthNew; x++) {
                        // The strict bounds make the centre window 79 pixels wide. For a 600-pixel
                        // code, halfW is 300 and x runs from 261 to 339, which reads logo columns
                        // 1 to 79, all inside the 80-pixel scaled logo.
                        if (x > halfW - IMAGE_HALFWIDTH
                                && x < halfW + IMAGE_HALFWIDTH
                                && y > halfH - IMAGE_HALFWIDTH
                                && y < halfH + IMAGE_HALFWIDTH) {
                            pixels[y * widthNew + x] = bitmap1.getPixel(x
                                    - halfW + IMAGE_HALFWIDTH, y - halfH
                                    + IMAGE_HALFWIDTH);
                        } else {
                            // Outside the logo window, a set module becomes opaque black and an
                            // unset one opaque white.
                            if (bitMatrix.get(x, y)) {
                                pixels[y * widthNew + x] = 0xff000000;
                            } else {
                                pixels[y * widthNew + x] = 0xffffffff;
                            }
                        }

                    }
                }

                // 二维码主体加上logo头像的最终数据生成
                bitmap = Bitmap.createBitmap(widthNew, heightNew,
                        Bitmap.Config.ARGB_8888);
                // The stride equals widthNew because pixels is filled row by row with no padding.
                bitmap.setPixels(pixels, 0, widthNew, 0, 0, widthNew, heightNew);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_decode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

  
}
