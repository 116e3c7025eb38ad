/*
 * Lets the user edit one stored scene: its name, its picture and the list of timed actions kept in
 * that scene's row of the scene table. The picture comes from the gallery (request 1) or from the
 * camera (request 2), whose thumbnail is sent to the system crop screen (request 3); each path
 * stores a JPEG under sence_path and records its file name in lujing. The action bar button and
 * the options menu write name and lujing back to the row whose id is index. onResume rebuilds the
 * action list from the row's "sencework" JSON, so changes made by the time and name popups or by
 * the control list screen show up on return. For a newly added scene, leaving through back asks
 * whether to save, and declining deletes the row.
 */
package com.smarthome.app.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.tools.Piccompress;
import com.smarthome.app.tools.ScreenUtils;
import com.smarthome.app.tools.SelectPicPopupWindow;
import com.smarthome.app.tools.TimeselectPopupWindow;
import com.smarthome.app.tools.WorkNamekuozhanWindow2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_bianji extends Activity_Base {
	private ImageView Sencepic;
	private ImageView Sencework;
	private EditText Sencename;
    private SelectPicPopupWindow menuWindow;
    /**
     * Directory prefix from a string resource; picture file names are appended to it directly with
     * no separator added.
     */
    private String sence_path;
    /**
     * lujing is the picture file name written to "sencepic" on save; picname is the name generated
     * for the latest picture request and becomes lujing only once that picture is stored.
     */
    private String lujing,picname;
	/**
	 * Row id of the scene, used in every "id=" condition and passed to the popups and to the
	 * control list screen.
	 */
	private int index;
	/**
	 * Read from the "isTianjia" extra; when true, back presses go through showNormalDia instead of
	 * closing directly.
	 */
	private boolean isTianjia;
    private File tempFile;
    /**
     * Kept so the dialog's save button can run exactly the same save as the action bar button.
     */
    private View.OnClickListener saveListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sence_bianji);
		sence_path = getResources().getString(R.string.sencepic_path);
		setActionBarTitle("场景编辑");
		Sencepic = (ImageView) findViewById(R.id.sence_bianji_tu);
		Sencename =(EditText) findViewById(R.id.sence_bianji_name);
	    
	    Intent intent = getIntent();  	
	    String valuename = intent.getStringExtra("sencename");  
	    String valuepic = intent.getStringExtra("sencepic");  
	    // Defaults to false when the extra is absent, so leaving an existing scene never shows the
	    // dialog.
	    isTianjia = intent.getBooleanExtra("isTianjia", false);
	    lujing = valuepic;
	    index = intent.getExtras().getInt("index");
	    Sencename.setText(valuename);
	    // The image path is built from the stored file name, the same way new pictures are saved
	    // below.
	    File luj = new File(sence_path + valuepic);	
	    Sencepic.setImageDrawable(Drawable.createFromPath(luj.getAbsolutePath()));   
	    
	    Sencepic.setOnClickListener(new Selectpiclistnener());

        initActionBar();
        super.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTianjia) { //如果是新建
                    showNormalDia();
                }else{
                    finish();
                }
            }
        });
	}

    void initActionBar(){
        // Assigning saveListener here is what lets showNormalDia call it; initActionBar runs in
        // onCreate before any back press can open the dialog.
        addActionBarMenu("保存", saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues value = new ContentValues();
                String name = Sencename.getText().toString();
                value.put("sencename", name);
                value.put("sencepic", lujing);
                ihf_scene scence = new ihf_scene();
                // For example, index 7 gives the condition "id=7", so only that scene's row is
                // updated.
                String cond ="id" +"="+index;
                scence.Update(Activity_sence_bianji.this, value, cond);
                Activity_sence_bianji.this.finish();
            }
        });
    }

    /**
     * Called only when isTianjia is true, from both the bar's back button and onBackPressed.
     */
    private void showNormalDia(){
        AlertDialog.Builder normalDia = new AlertDialog.Builder(this);

        normalDia.setTitle("提示");
        normalDia.setMessage("场景尚未保存，是否保存？");
        // Writes the name and picture as the bar's "保存" does, which also closes the screen.
        normalDia.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveListener.onClick(null);
            }
        });
        // Cancelling removes the scene row entirely, so an unsaved new scene is discarded, picture
        // and actions included.
        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(isTianjia) {
                    ihf_scene scence = new ihf_scene();
                    String cond ="id"+"="+index;
                    scence.Delete(Activity_sence_bianji.this, cond);
                }
                Activity_sence_bianji.this.finish();

            }
        });

        normalDia.create().show();
    }

    @Override
    public void onBackPressed(){
        // Existing scenes close without asking, keeping any unsaved name or picture change
        // unstored.
        if(isTianjia) {
            showNormalDia();
        }else {
            super.onBackPressed();
        }
    }

	@Override
	protected void onResume()
		{
		 super.onResume();
		 // Runs on every return to this screen, including the first display after onCreate, so the
		 // list reflects the current database row.
		 workinitial2();
		}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		// Performs the same update as saveListener, then closes.
		case R.id.menu_bj_sence_save:
	         {
	        	 ContentValues value = new ContentValues();
	        	 String name = Sencename.getText().toString();
	        	 value.put("sencename", name);
	        	 value.put("sencepic", lujing);
	        	 ihf_scene scence = new ihf_scene();
	        	 String cond ="id" +"="+index;
	        	 scence.Update(this, value, cond);
	        	 Activity_sence_bianji.this.finish();
	        	 return true;
	         }
		// Closes without the save dialog, even for a new scene.
		case android.R.id.home:
            finish();
			return true;
		default:
			return false;
		}
	}
	class Selectpiclistnener implements View.OnClickListener
    {

 	   @Override
 	   public void onClick(View arg0)
 	   {
 		  
 		// Both handlers are passed in; each dismisses menuWindow after starting its request.
 		menuWindow = new SelectPicPopupWindow(Activity_sence_bianji.this,new UpdateSencepic(),new UpdateSencepic_camera());
		
		menuWindow.show();
		
 	   }
    }
	class UpdateSencepic implements View.OnClickListener
    {
 	   @Override
 	   public void onClick(View arg0)
 	   {

 		   	
    	 	 	Intent innerIntent = new Intent("android.intent.action.GET_CONTENT"); 
            	innerIntent.putExtra("crop", "true");
            	innerIntent.setType("image/*");
            	// Requests a 1:1.5 crop scaled to 100 by 150, the same shape getCropImageIntent
            	// asks for on the camera path.
            	innerIntent.putExtra("aspectX", 1); 
                innerIntent.putExtra("aspectY", 1.5); 
                innerIntent.putExtra("outputX", 100);
                innerIntent.putExtra("outputY", 150);

            	// picname and tempFile are replaced on every request, even if the user then
            	// cancels; lujing changes only when a picture is actually stored.
            	picname = Calendar.getInstance().getTimeInMillis()+".jpg";//获取当前毫秒时间，用于给创建的文件命名
            	tempFile = new File(sence_path+picname);
            	File dir = new File(getResources().getString(R.string.sencepic_path));
            	// mkdir creates only the last directory level, so the parent path has to exist
            	// already.
            	if(!dir.exists())
            	{
            		dir.mkdir();
            	}
          
            	// Asks the picker to write its result straight to tempFile.
            	innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)); 
            	 innerIntent.putExtra("outputFormat", "JPEG");  
                   
                Intent wrapperIntent = Intent.createChooser(innerIntent, "先择图片");

            	// Request code 1 is handled in the first case of onActivityResult.
            	startActivityForResult(wrapperIntent, 1);

            	menuWindow.dismiss();
 	   }


    }
	class UpdateSencepic_camera implements View.OnClickListener
    {
 	   @Override
 	   public void onClick(View arg0)
 	   {

 		 // The camera returns only a small thumbnail in the "data" extra, which goes on to
 		 // cropping under request code 2.
 		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//打开手机的照相功能
         startActivityForResult(intent, 2);
         menuWindow.dismiss();
 	   }
    }
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:	//picked from gallery
			{
            
             // The new picture is kept only in memory until save writes lujing to the database.
             // The gallery returns it as a content Uri, which is copied to tempFile.
             if(data!=null)
             {
            	 try {
            		 copyPicked(data, tempFile);
            	 } catch (IOException e) {
            		 e.printStackTrace();
            		 // Leaves the shown picture and lujing unchanged when the copy fails.
            		 break;
            	 }
            	 Sencepic.setImageDrawable(Drawable.createFromPath(tempFile.getAbsolutePath()));
            	 lujing = picname;
             }
             break;
			}
		case 2:	//taken with camera, send to crop
		 {
			// A cancelled capture is ignored, and the picture stays as before.
			if(resultCode==RESULT_OK){
            
            Bitmap photo = data.getParcelableExtra("data");  
            if(photo!= null)
            {
            	 doCropPhoto(photo);
            }
			}
           break;
		 }
		case 3:	//cropped photo, save it
	         {
	             if(resultCode==RESULT_OK)
	             {	            
	             	// Without mounted external storage nothing is written and the current picture
	             	// is kept.
	             	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	             	{
	             		Log. i ( "TestFile" ,"SD card is not avaiable/writeable right now." );
	             		return ;
	             	} 
	             	File dir = new File(getResources().getString(R.string.sencepic_path));
	              	if(!dir.exists())
	             	{
	              		dir.mkdir();
	             	}
	              	// A fresh millisecond-based name gives each cropped photo its own file rather
	              	// than overwriting the previous one.
	              	picname = Calendar.getInstance().getTimeInMillis()+".jpg";
	             	String name =getResources().getString(R.string.sencepic_path)+picname;  
	             	// The crop was asked for with "return-data", so the cropped bitmap arrives in
	             	// the "data" extra.
	             	Bitmap photo = (Bitmap) data.getExtras().get("data" ) ;
	             	 FileOutputStream owt = null;  
	                 try {  
	                   owt =new FileOutputStream(name);  
	                   photo.compress(Bitmap.CompressFormat.JPEG, 100, owt);  
	                 } catch (FileNotFoundException e) {  
	                   e.printStackTrace();  
	               }finally {  
	                   if (owt != null) {
	                   try {  
	                     owt.flush();  
	                     owt.close();  
	                 } catch (IOException e){  
	                    e.printStackTrace();  
	                }    
	                   }
	              }  
	      	  Piccompress piccompress=new Piccompress();
	    	  // The display reads the written file back through Piccompress instead of showing the
	    	  // in-memory bitmap.
	    	  Bitmap BM=piccompress.getimage(name);
	          Sencepic.setImageBitmap(BM);
             lujing = picname;
             break;
	           	 				
	             }
	         }		
		}		
	
	}
	class Selecttimelistnener implements View.OnClickListener
    {

 	   @Override
 	   public void onClick(View v)
 	   {
 		   // Each time view carries the Params set for it in workinitial2.
 		   Params params = (Params) v.getTag();

 		   // The popup gets the scene id, the entry's position in the sencework array, and its
 		   // current time.
 		   TimeselectPopupWindow timeselectWindow = new TimeselectPopupWindow(Activity_sence_bianji.this,index,params.timeid,params.time);
 		   timeselectWindow.show();
 	   }
    }
	class Params//自定义参数，用于下面的监听函数传递对象
	{
		/**
		 * timeid is the entry's index in the sencework array, not a database id.
		 */
		int timeid;
		double time;
	}
	
	public void workinitial2()
	{
		LinearLayout linear = (LinearLayout)findViewById(R.id.sence_bianji_zlbuju);
	    String Swork = null;
		String cond   ="id" +"="+index;
        // The layout is emptied first so that repeated onResume calls do not stack duplicate rows
        // and add buttons.
        linear.removeAllViewsInLayout();
        ihf_scene scence1 = new ihf_scene();
        Cursor cursor= scence1.Query(this, cond);
  		if(cursor.moveToFirst())
  		{
  			String temp  =(cursor.getString(cursor.getColumnIndex("sencework")));
  			if(temp!=null)
  			{
  				// The column stores JSON with "~" in place of double quotes; for example
  				// [{~telconid~:3}] becomes [{"telconid":3}] before parsing.
  				Swork  = temp.replace("~", "\"");
  			}
  			cursor.close();
  		}
  		scence1.closeDb();
	    
		
		JSONArray sencework = new JSONArray();
		// A missing, empty or unparsable value leaves an empty array, so only the add button is
		// shown.
		if(Swork!=null&&!"".equals(Swork))
			{	
				try
					{
						sencework = new JSONArray(Swork);
					} catch (JSONException e)
					{
						e.printStackTrace();
						sencework = new JSONArray();
					}
			}
		int iSize = sencework.length();
		if(iSize>0)
		{
			for(int i=0;i<iSize;i++)
			{	
				JSONObject job = null;
				try {
					job = sencework.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					job=null;
				}
				if(job!=null)
				{
					try {
						// A missing key throws before any view is inflated, so that entry is
						// skipped whole and the others still appear.
						String Telcondexname = job.getString("telconindexname");
						int Telcondexid = job.getInt("telconid");
						int Telconbtnid = job.getInt("telconbtnid");
						int Telconctrkind = job.getInt("telconctrkind");
						double Telcondextime = job.getDouble("telconindextime");
						
				        String service = Context.LAYOUT_INFLATER_SERVICE;    
				        LayoutInflater inflater = (LayoutInflater)getSystemService(service);           
				        View  mMenuView = inflater.inflate(R.layout.dingshiwork, null);
				        TextView time = (TextView)mMenuView.findViewById(R.id.time);
						TextView work = (TextView) mMenuView.findViewById(R.id.work);
						
						// The time is shown as a double, so 2 is displayed as "2.0s" and 1.5 as
						// "1.5s".
						time.setText(Telcondextime+"s");
						Params params1 = new Params();
   						params1.timeid = i;
   						params1.time = Telcondextime;
   						time.setTag(params1);
						time.setOnClickListener(new Selecttimelistnener());
						
						work.setText(Telcondexname);
						ParamsW params2 = new ParamsW();
   						params2.workid = i;
   						params2.workname = Telcondexname;
   						work.setTag(params2);
   						// Long-pressing the name opens the name popup; tapping the time opens the
   						// time popup.
   						work.setOnLongClickListener(new Workkuozhanlistnener());
   						
						linear.addView(mMenuView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
			}			
		}

		    // The add button always comes after the action rows.
		    ImageView Tianjia = new ImageView(this);
		    Tianjia.setImageResource(R.drawable.add_icon_click);
		    Tianjia.setOnClickListener(new View.OnClickListener()
			{		
				@Override
				public void onClick(View v)
				{
                    Intent intent = new Intent();
                    intent.putExtra("flag", 0);
                    intent.putExtra("index",index);
                    // workid -1 together with flag 0 is what the control list screen gets when a
                    // new action is being added to this scene.
                    intent.putExtra("workid", -1);
                    intent.setClass(Activity_sence_bianji.this, Activity_sence_controllist.class);
                    startActivity(intent);
				}
			});		    
		    linear.addView(Tianjia);
		    // Layout params only exist once the view has been added, which is why the 40dp size is
		    // set after addView.
		    ViewGroup.LayoutParams lp = Tianjia.getLayoutParams();
		    lp.width = (int) ScreenUtils.dpToPx(this, 40); 
		    lp.height = (int) ScreenUtils.dpToPx(this, 40);

	}
    class Workkuozhanlistnener implements View.OnLongClickListener
    {	
		@Override
		public boolean onLongClick(View v)
			{
   				// The tag is the ParamsW holding the entry's array position and its name.
   				ParamsW params = (ParamsW) v.getTag();
   				WorkNamekuozhanWindow2  worknamekuozhanwindow = new WorkNamekuozhanWindow2(Activity_sence_bianji.this,index,params.workid,params.workname);
   				worknamekuozhanwindow.show();
                // Returning true consumes the long press so no normal click follows it.
                return true;
			}
     }
	class ParamsW//自定义参数，用于下面的监听函数传递对象
	{
		int workid;
		/**
		 * workid is the entry's position in the sencework array, like Params.timeid.
		 */
		String workname;
	}


	   protected void doCropPhoto(Bitmap data) {
	        Intent intent = getCropImageIntent(data);//调用Android系统自带的一个图片剪裁页面,  
	        // Request code 3 brings the cropped bitmap back to onActivityResult, which saves it.
	        startActivityForResult(intent, 3);//然后在onActiivtyResult中接收这个裁剪操作的返回值，并进行保存.				
	    }	    

	    public static Intent getCropImageIntent(Bitmap data) {  
	        // Builds an intent for the crop action, handing the bitmap over in the "data" extra
	        // instead of as a file.
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setType("image/*");  
	        intent.putExtra("data", data);  
	        intent.putExtra("crop", "true");  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1.5);  
	        intent.putExtra("outputX", 100);  
	        intent.putExtra("outputY", 150);  
	        // Makes the crop screen return the cropped bitmap in the "data" extra, which the third
	        // case reads.
	        intent.putExtra("return-data", true);  
	        return intent;  
	    } 
		

}
