/*
 * Builds a screen of two paged tile grids read from local database tables: scenes in pages of four
 * and remote controllers in pages of eight, each grid ending in an "add" tile and a row of page
 * dots. onCreateView copies default images to storage, broadcasts a LAN device search, starts the
 * HTTP and UDP refresh and creates two handlers. onResume registers those handlers with
 * UdpDataSource and HttpModel, picks the default device id and rebuilds both grids; onPause
 * detaches the handlers. UDP replies mark devices online by MAC or update the two header readings.
 * Tile listeners read the row data stored in view tags to run a scene, open a remote activity or
 * show a popup.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.ChangjingAdapter;
import com.smarthome.app.tools.ChangjingZhixingPopupWindown;
import com.smarthome.app.tools.CommonViewPager;
import com.smarthome.app.tools.KouzhanPopupWindow;
import com.smarthome.app.tools.KuozhanremoteWindow;
import com.smarthome.app.tools.KuozhanremotelightWindow;
import com.smarthome.app.tools.Piccompress;
import com.smarthome.app.tools.ScreenUtils;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.app.tools.VibrateHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景与遥控的主fragment
 */
public class Fragment_sence extends Fragment_Base {

    /**
     * Holds the name of the scene run last; bianjiListener and Fasong.senceauto set it.
     */
    public static String name = null;
    /**
     * Set to this fragment at the end of onCreateView.
     */
    public static Fragment instance = null;
    /**
     * Reassigned for every scene page that senceinitial inflates, so after a rebuild it holds the
     * button of the last page; the static handler anchors its popup to it.
     */
    public static Button btn;
    VibrateHelper vibrator;
    View actionBarView;
    View rootView = null;
    /**
     * Scene pager, cleared and refilled by senceinitial on every resume.
     */
    private CommonViewPager viewpage;
    /**
     * Remote controller pager, cleared and refilled by remoteinitial2 on every resume.
     */
    private CommonViewPager viewpage2;
    /**
     * The three directories come from string resources, and file paths are built as directory +
     * file name by plain concatenation, so each value must end with a path separator.
     */
    private String Device_path;
    private String sence_path;
    private String telecon_path;
    private TextView wendu;
    private TextView shidu;
    private android.widget.LinearLayout.LayoutParams ps;
    /**
     * One dot per page added, in the same order as the pages, so a page index is also a dot index.
     */
    private List<View> viewpageDots;
    private List<View> viewpage2Dots;
    private View Viewsence;
    private View Viewremote;
    /**
     * Receives UDP packets once onResume registers it with UdpDataSource; its messages go to
     * Updatedevonlinerecv.
     */
    private Handler handler1 = null;
    /**
     * Receives HttpModel messages once onResume binds it; it updates the header readings or
     * reports the not-logged-in case.
     */
    private Handler handler2 = null;
    private Thread newThread;
    /**
     * Expects msg.obj to be a ChangjingZhixingPopupWindown and shows it anchored at btn; any other
     * object type makes the cast throw.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ChangjingZhixingPopupWindown addPopWindow = (ChangjingZhixingPopupWindown) msg.obj;
            addPopWindow.showPopupWindow(btn);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.sence_main_gai, container, false);

        wendu = (TextView) rootView.findViewById(R.id.wendu);
        shidu = (TextView) rootView.findViewById(R.id.shidu);
        // Placeholder text until a reading arrives through handler2 or a model 11 UDP reply.
        wendu.setText(": °C");
        shidu.setText(" : %");
        Device_path = getResources().getString(R.string.device_path);
        sence_path = getResources().getString(R.string.sencepic_path);
        telecon_path = getResources().getString(R.string.teleconpic_path);

        // This local variable hides the static field name; the static field is not touched here.
        String name = "sence_defaut.png";
        // Each default image is written only when its file is missing, so creating the fragment
        // again keeps any file already stored under that name.
        copyImage2Datacreat(R.drawable.sence_defaut, name, sence_path);

        name = "tv_defaut.png";
        copyImage2Datacreat(R.drawable.tv_defaut, name, telecon_path);

        name = "sound_defaut.png";
        copyImage2Datacreat(R.drawable.sound_defaut, name, telecon_path);

        name = "light_defaut.png";
        copyImage2Datacreat(R.drawable.light_defaut, name, telecon_path);

        name = "custom_defaut.png";
        copyImage2Datacreat(R.drawable.custom_defaut, name, telecon_path);

        name = "air_defaut.png";
        copyImage2Datacreat(R.drawable.air_defaut, name, telecon_path);

        name = "device_defaut.png";
        copyImage2Datacreat(R.drawable.device_defaut, name, Device_path);

        name = "custom_de.png";
        copyImage2Datacreat(R.drawable.custom_de, name, telecon_path);

        initActionBar();

        // Starts the HTTP fetch only when both account ids are set (not -1).
        airinitial();

        // Both refresh flags are set before the shuxin calls below and cleared again in onDestroy.
        HttpModel.shuxinflag = true;
        UdpModel.shuxinflag = true;

        // Marks every stored device offline and broadcasts a search; the replies reach
        // Updatedevonlinerecv only through handler1 after onResume registers it.
        Updatedevonlinesend();

        // 接收handler传来的网络数据
        handler1 = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Every other message code is ignored.
                if (msg.what == UdpDataSource.MSG_RECV_STATE_OK)
                {
                    String recvData = (String) msg.obj;
                    Updatedevonlinerecv(recvData);

                }

            }

        };
        UdpModel.shuxin(getActivity());
        HttpModel.shuxin(getActivity());
        // 界面刷新数据的handler
        handler2 = new Handler() {

            public void handleMessage(Message msg) {

                super.handleMessage(msg);


                // Code 101 carries one Integer that packs two values: the low byte and the
                // remaining part. Example: 6681 gives 6681 % 256 = 25 and 6681 / 256 = 26, shown
                // as ": 25°C" and " : 26%".
                if (msg.what == 101) {
                    int wd = (int) msg.obj % 256;
                    int sd = (int) msg.obj / 256;
                    wendu.setText(": " + wd + "°C");
                    shidu.setText(" : " + sd + "%");
                }
                // Code 14 shows a short toast instead of readings.
                if (msg.what == 14)
                    Toast.makeText(getActivity(), "未登陆", Toast.LENGTH_SHORT).show();

            }

        };

        instance = this;

        return rootView;
    }

    void initActionBar() {

        actionBarView = rootView.findViewById(R.id.actionbar);

        // The add button in the action bar opens Activity_Devicelist.
        actionBarView.findViewById(R.id.menu_tianjia).setOnClickListener(

                new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), Activity_Devicelist.class);
                        getActivity().startActivity(intent);
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flags set in onCreateView, so the refresh stops following this fragment once
        // it is destroyed.
        HttpModel.shuxinflag = false;
        UdpModel.shuxinflag = false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false, so menu items are left to the normal handling of the activity and
        // other fragments.
        int id = item.getItemId();

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        vibrator = new VibrateHelper(getActivity());
        // The handlers are attached before the grids are rebuilt and before receiving starts, so
        // packets that arrive during setup have a target.
        UdpDataSource.registerHandler(handler1);
        HttpModel.bindHandler(handler2);

        // Reset first so that chushihuahongwai and later UDP replies can assign a fresh default
        // device id.
        UdpModel.hongwaidevid = 0;
        chushihuahongwai();

        // Both grids are rebuilt on every resume, so scenes or remotes added in other activities
        // appear on return.
        senceinitial();

        remoteinitial2();

        UdpDataSource.startRecvProcess();
        // Cleared before the morenflag calls; RemoteListener treats 0 as "default device not yet
        // reported" and waits before opening a remote.
        UdpModel.hongwaiflag = 0;
        UdpModel.morenflag(getActivity());
        HttpModel.morenflag(getActivity());
        onSwitch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching stops UDP and HTTP messages from updating this fragment's views while it is
        // paused.
        UdpDataSource.registerHandler(null);
        HttpModel.bindHandler(null);
    }


    @Override
    protected void onSwitch() {
        super.onSwitch();
        Activity_Main act = (Activity_Main) getActivity();
        // Changes the activity background only when this fragment is the one Activity_Main
        // currently shows.
        if (act.fragCur.equals(this))
            ((Activity_Main) getActivity()).changeBackground(0);
    }

    /**
     * Copies a raw resource into url + name only when that file does not exist yet, creating the
     * directory first; data moves in 8 KB chunks until read returns no bytes. Any exception is
     * printed and swallowed, so a failed copy can leave no file or a partly written one.
     */
    public void copyImage2Datacreat(Integer PicID, String name, String url) {

        try {
            String LogoFilePath = url + name;

            File dirf = new File(LogoFilePath);

            if (dirf.exists()) {

            } else {

                File dir = new File(url);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                InputStream is = getResources().openRawResource(PicID);
                FileOutputStream fos = new FileOutputStream(LogoFilePath);
                byte[] buffer = new byte[8192];
                int count = 0;

                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same copy as copyImage2Datacreat but run whatever the target's state; the grid builders call
     * it when a stored image is missing or empty.
     */
    public void copyImage2Data(Integer PicID, String name, String url) {
        try {
            String LogoFilePath = url + name;

            File dirf = new File(LogoFilePath);
            dirf.exists();

            File dir = new File(url);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // load icon file to local storage path, overwriting any existing file
            InputStream is = getResources().openRawResource(PicID);
            FileOutputStream fos = new FileOutputStream(LogoFilePath);
            byte[] buffer = new byte[8192];
            int count = 0;
            // loop copy
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Rebuilds the scene pager from all scene rows, four slots per page. It makes count / 4 + 1
     * pages, and the slot right after the last scene gets the add tile. Example: 3 scenes give 1
     * page with the add tile in slot 4; 4 scenes give 2 pages, the second holding only the add
     * tile; 0 scenes give one page with the add tile in slot 1.
     */
    public void senceinitial() {

        viewpageDots = new ArrayList<View>();
        ((LinearLayout) rootView.findViewById(R.id.sence_pagedots)).removeAllViews();

        viewpage = (CommonViewPager) rootView.findViewById(R.id.sence);
        viewpage.clearPages();

        ihf_scene scence = new ihf_scene();

        // A null condition queries every scene row; the same cursor is read forward across all
        // pages.
        Cursor cursor = scence.Query(getActivity(), null);
        int count = cursor.getCount();

        int num = count / 4 + 1;
        for (int i = 0; i < num; i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            Viewsence = inflater.inflate(R.layout.sence_main_gai_view0, null);

            btn = (Button) Viewsence.findViewById(R.id.changjing_zhixing_btn);
            boolean pageflag = false;
            // Slot j (1 to 4) selects the image, name and container views of that position on the
            // page.
            for (int j = 1; j <= 4; j++) {
                int ID = R.id.id_sencepic01;
                int IDt = R.id.id_sencename01;
                int IDCon = R.id.id_sence01;
                switch (j) {
                    case 1:
                        ID = R.id.id_sencepic01;
                        IDt = R.id.id_sencename01;
                        IDCon = R.id.id_sence01;
                        break;
                    case 2:
                        ID = R.id.id_sencepic02;
                        IDt = R.id.id_sencename02;
                        IDCon = R.id.id_sence02;
                        break;
                    case 3:
                        ID = R.id.id_sencepic03;
                        IDt = R.id.id_sencename03;
                        IDCon = R.id.id_sence03;
                        break;

                    case 4:
                        ID = R.id.id_sencepic04;
                        IDt = R.id.id_sencename04;
                        IDCon = R.id.id_sence04;
                        break;

                }

                // 有场景有数据存在
                if (cursor.moveToNext()) {

                    pageflag = true;

                    String pic = cursor.getString(cursor
                            .getColumnIndex("sencepic"));
                    String name = cursor.getString(cursor
                            .getColumnIndex("sencename"));
                    int ind = cursor.getInt(cursor.getColumnIndex("id"));

                    File luj = new File(sence_path + pic);
                    // length() is 0 both for a missing file and an empty one, and in either case
                    // the default scene image is copied under the scene's own file name before the
                    // bitmap is loaded.
                    if (luj.length() == 0) {

                        copyImage2Data(R.drawable.sence_defaut, pic, sence_path);
                    }
                    // The tag carries the scene's name, image file and row id to the click and
                    // long-click listeners.
                    Params params = new Params();
                    params.sencepic = pic;
                    params.sencename = name;
                    params.index = ind;

                    ImageView image01 = (ImageView) Viewsence.findViewById(ID);
                    TextView text01 = (TextView) Viewsence.findViewById(IDt);

                    text01.setText(name);

                    Piccompress piccompress = new Piccompress();

                    // The bitmap is loaded from the file path, so the copy above must happen first
                    // for a missing image to show.
                    Bitmap bm = piccompress.getimage(luj.getAbsolutePath());
                    image01.setImageBitmap(bm);
                    image01.setTag(params);
                    text01.setTag(params);

                    // A click runs the scene through bianjiListener; a long click opens the scene
                    // popup through SencepiclongListener.
                    image01.setOnClickListener(new bianjiListener());
                    text01.setOnClickListener(new bianjiListener());

                    image01.setOnLongClickListener(new SencepiclongListener());
                    text01.setOnLongClickListener(new SencepiclongListener());

                }

                // slot right after the last scene holds the "add scene" button
                if ((i * 4 + j - 1) == count) {

                    pageflag = true;

                    LinearLayout Tianjia = (LinearLayout) Viewsence
                            .findViewById(IDCon);
                    // The slot's scene views are removed and replaced with the add layout.
                    Tianjia.removeAllViews();
                    LayoutInflater inflater2 = (LayoutInflater) getActivity()
                            .getSystemService(
                                    getActivity().LAYOUT_INFLATER_SERVICE);
                    View sencetianjia = inflater2.inflate(
                            R.layout.sence_main_gai_view_default, Tianjia,
                            false);

                    Tianjia.addView(sencetianjia);
                    // The add tile inserts a scene row with the default name and image, then takes
                    // the id of the last row the query returns as that scene's index and opens
                    // Activity_Sence_Tj with isTianjia set.
                    Tianjia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String df_sencename = getResources().getString(
                                    R.string.sencepic_defautname);

                            ContentValues value = new ContentValues();
                            value.put("sencename", df_sencename);
                            value.put("sencepic", "sence_defaut.png");

                            ihf_scene scence = new ihf_scene();
                            scence.Insert(v.getContext(), value);

                            Intent intent = new Intent();
                            intent.putExtra("sencename", df_sencename);
                            intent.putExtra("sencepic", "sence_defaut.png");
                            Cursor cursor = scence.Query(v.getContext(), null);
                            int ind = 0;
                            if (cursor.moveToLast()) {

                                ind = cursor.getInt(cursor.getColumnIndex("id"));

                            }
                            cursor.close();
                            scence.closeDb();
                            intent.putExtra("index", ind);

                            intent.putExtra("isTianjia", true);
                            intent.setClass(v.getContext(),
                                    Activity_sence_Tj.class);
                            v.getContext().startActivity(intent);

                        }
                    });
                }
            }

            // With count / 4 + 1 pages, every page receives at least a scene or the add tile, so
            // each page built here is added with its dot.
            if (pageflag) {
                viewpage.addPage(Viewsence);

                // Each dot is an 8 dp square with 8 dp left and right margins.
                View dot = new View(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) ScreenUtils.dpToPx(getActivity(), 8),
                        (int) ScreenUtils.dpToPx(getActivity(), 8));
                lp.setMargins((int) ScreenUtils.dpToPx(getActivity(), 8), 0,
                        (int) ScreenUtils.dpToPx(getActivity(), 8), 0);
                dot.setLayoutParams(lp);
                dot.setBackgroundResource(R.drawable.acitivty_scene_pager_dot_default);
                ((LinearLayout) rootView.findViewById(R.id.sence_pagedots))
                        .addView(dot);
                viewpageDots.add(dot);
            }

        }
        cursor.close();
        scence.closeDb();

        // The page count check keeps viewpageDots.get(0) from running on an empty list.
        if (viewpage.getPageCount() != 0) {
            viewpage.setCurrentItem(0);
            viewpageDots.get(0).setBackgroundResource(
                    R.drawable.acitivty_scene_pager_dot_active);
        }

        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // All dots are reset to the default look, then only the selected page's dot is
                // marked active; the bounds check skips an index with no dot.
                for (View dot : viewpageDots) {
                    dot.setBackgroundResource(R.drawable.acitivty_scene_pager_dot_default);
                }

                if (arg0 < viewpageDots.size()) {
                    viewpageDots.get(arg0).setBackgroundResource(
                            R.drawable.acitivty_scene_pager_dot_active);
                }
            }
        });
    }

    /**
     * Rebuilds the remote pager, eight slots per page, with the same add-tile rule as
     * senceinitial. Rows of kinds 5 and 9 that share one lighttmstp value show as a single tile:
     * later rows of the group reuse the slot and reduce count, which moves the add tile back.
     * Example: rows A (kind 0), L1 and L2 (kind 9, same timestamp), count 3: A takes slot 1, L1
     * slot 2, L2 is folded so j returns to 2 and count becomes 2, and the add tile lands in slot
     * 3.
     */
    public void remoteinitial2() {
        viewpage2Dots = new ArrayList<View>();
        ((LinearLayout) rootView.findViewById(R.id.remote_pagedots)).removeAllViews();

        viewpage2 = (CommonViewPager) rootView.findViewById(R.id.remote);
        viewpage2.clearPages();

        ihf_telecontroller telecon = new ihf_telecontroller();

        Cursor cursor = telecon.Query(getActivity(), null);
        int count = cursor.getCount();
        long lastTmstp = 0;
        // The page count is fixed from the unfolded row count; folding can leave trailing pages
        // with nothing in them, and pageflag keeps those pages out.
        int num = count / 8 + 1;
        for (int i = 0; i < num; i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            Viewremote = inflater.inflate(R.layout.sence_main_remoteview0, null);
            boolean pageflag = false;
            for (int j = 1; j <= 8; j++) {
                int ID = R.id.sence_remote1;
                int tID = R.id.sence_remote1_text;
                int linarID = R.id.sence_remotelinear1;
                switch (j) {
                    case 1:
                        ID = R.id.sence_remote1;
                        tID = R.id.sence_remote1_text;
                        linarID = R.id.sence_remotelinear1;
                        break;
                    case 2:
                        ID = R.id.sence_remote2;
                        tID = R.id.sence_remote2_text;
                        linarID = R.id.sence_remotelinear2;
                        break;
                    case 3:
                        ID = R.id.sence_remote3;
                        tID = R.id.sence_remote3_text;
                        linarID = R.id.sence_remotelinear3;
                        break;
                    case 4:
                        ID = R.id.sence_remote4;
                        tID = R.id.sence_remote4_text;
                        linarID = R.id.sence_remotelinear4;
                        break;
                    case 5:
                        ID = R.id.sence_remote5;
                        tID = R.id.sence_remote5_text;
                        linarID = R.id.sence_remotelinear5;
                        break;
                    case 6:
                        ID = R.id.sence_remote6;
                        tID = R.id.sence_remote6_text;
                        linarID = R.id.sence_remotelinear6;
                        break;
                    case 7:
                        ID = R.id.sence_remote7;
                        tID = R.id.sence_remote7_text;
                        linarID = R.id.sence_remotelinear7;
                        break;
                    case 8:
                        ID = R.id.sence_remote8;
                        tID = R.id.sence_remote8_text;
                        linarID = R.id.sence_remotelinear8;
                        break;

                }
                // 有遥控器数据存在
                if (cursor.moveToNext()) {

                    pageflag = true;

                    String pic = cursor.getString(cursor
                            .getColumnIndex("telconpic"));
                    String name = cursor.getString(cursor
                            .getColumnIndex("telconname"));
                    TextView text = (TextView) Viewremote.findViewById(tID);
                    String telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
                    final int ind = cursor.getInt(cursor.getColumnIndex("id"));
                    int kind = cursor.getInt(cursor.getColumnIndex("telconkind"));

                    // Kinds other than 5 and 9 each get their own tile.
                    if (kind != 5 & kind != 9) {
                        File luj = new File(telecon_path + pic);
                        if (luj.length() == 0) {

                            // Kinds 0 to 4 get a default image matching their kind when the file
                            // is missing or empty; kinds 2 and 3 share the same image, and other
                            // kinds get no copy.
                            switch (kind) {
                                case 0:
                                    copyImage2Data(R.drawable.tv_defaut, pic, telecon_path);
                                    break;
                                case 1:
                                    copyImage2Data(R.drawable.sound_defaut, pic, telecon_path);
                                    break;
                                case 2:
                                    copyImage2Data(R.drawable.custom_defaut, pic, telecon_path);
                                    break;
                                case 3:
                                    copyImage2Data(R.drawable.custom_defaut, pic, telecon_path);
                                    break;
                                case 4:
                                    copyImage2Data(R.drawable.air_defaut, pic, telecon_path);
                                    break;

                            }
                        }
                        text.setText(name);

                        ImageView image = (ImageView) Viewremote.findViewById(ID);
                        // The tag holds the row id as an Integer, which the listeners read back
                        // with an (int) cast.
                        image.setTag(ind);

                        Piccompress piccompress = new Piccompress();

                        Bitmap bm = piccompress.getimage(luj.getAbsolutePath());
                        image.setImageBitmap(bm);

                        image.setOnLongClickListener(new RemotelongListener());
                        image.setOnClickListener(new RemoteListener());
                    } else {
                        // Grouped rows drop the last character of their name, so "abc2" shows as
                        // "abc"; an empty name makes substring throw.
                        text.setText(name.substring(0, name.length() - 1));
                        // rows of one light/curtain group share a timestamp; show only the first
                        final long lighttmstp = Lighttmstpget(telconparam);
                        // The text above was already written, so a folded row's name stays in the
                        // slot only until the next row or the add tile replaces it.
                        if (lighttmstp != lastTmstp) {

                            lastTmstp = lighttmstp;
                            File luj = new File(telecon_path + pic);
                            if (kind == 9) {
                                if (luj.length() == 0) {
                                    copyImage2Data(R.drawable.light_defaut, pic, telecon_path);
                                }
                                ImageView image = (ImageView) Viewremote.findViewById(ID);
                                image.setTag(ind);
                                Piccompress piccompress = new Piccompress();
                                Bitmap bm = piccompress.getimage(luj.getAbsolutePath());
                                image.setImageBitmap(bm);
                                // Lights (kind 9) open the light screens on click; lights and
                                // curtains share the same long-click window.
                                image.setOnLongClickListener(new LightlongListener());
                                image.setOnClickListener(new LightListener());
                            }
                            if (kind == 5) {
                                if (luj.length() == 0) {
                                    copyImage2Data(R.drawable.curtain_defaut, pic, telecon_path);
                                }
                                ImageView image = (ImageView) Viewremote.findViewById(ID);
                                image.setTag(ind);
                                Piccompress piccompress = new Piccompress();
                                Bitmap bm = piccompress.getimage(luj.getAbsolutePath());
                                image.setImageBitmap(bm);
                                image.setOnLongClickListener(new LightlongListener());
                                image.setOnClickListener(new CurtainListener());
                            }
                        } else {
                            // The slot is reused by the next row, and count drops so that i * 8 +
                            // j - 1 == count still marks the slot after the last shown tile. When
                            // the folded row sat in slot 1 (j becomes 0), nothing is on the page
                            // yet, so the flag is cleared.
                            j--;
                            count--;
                            if (j % 8 == 0)
                                pageflag = false;
                        }
                    }

                }
                // slot right after the last remote holds the "add remote" button
                if ((i * 8 + j - 1) == count) {
                    pageflag = true;

                    LinearLayout Tianjia = (LinearLayout) Viewremote
                            .findViewById(linarID);
                    // Removes the slot's remote views so it holds only the add layout.
                    Tianjia.removeAllViewsInLayout();
                    LayoutInflater inflater2 = (LayoutInflater) getActivity()
                            .getSystemService(
                                    getActivity().LAYOUT_INFLATER_SERVICE);
                    View sencetianjia = inflater2.inflate(
                            R.layout.sence_main_gai_remote_default, Tianjia,
                            false);

                    Tianjia.addView(sencetianjia);
                    // The add tile opens Activity_Remote_Tj with no extras.
                    Tianjia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();

                            intent.setClass(v.getContext(), Activity_Remote_Tj.class);
                            v.getContext().startActivity(intent);

                        }
                    });
                }

            }
            // Example: 9 rows with two folded leave count 7; page 0 takes 7 tiles and the add tile
            // in slot 8, page 1 gets nothing and is not added.
            if (pageflag) {
                viewpage2.addPage(Viewremote);

                View dot = new View(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) ScreenUtils.dpToPx(getActivity(), 8),
                        (int) ScreenUtils.dpToPx(getActivity(), 8));
                lp.setMargins((int) ScreenUtils.dpToPx(getActivity(), 8), 0,
                        (int) ScreenUtils.dpToPx(getActivity(), 8), 0);
                dot.setLayoutParams(lp);
                dot.setBackgroundResource(R.drawable.acitivty_scene_pager_dot_default);
                ((LinearLayout) rootView.findViewById(R.id.remote_pagedots))
                        .addView(dot);
                viewpage2Dots.add(dot);

            }
        }
        cursor.close();
        telecon.closeDb();
        // Same empty-pager guard as in senceinitial: page 0 and its dot are only selected when a
        // page exists.
        if (viewpage2.getPageCount() != 0) {
            viewpage2.setCurrentItem(0);
            viewpage2Dots.get(0).setBackgroundResource(
                    R.drawable.acitivty_scene_pager_dot_active);
        }

        viewpage2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                for (View dot : viewpage2Dots) {
                    dot.setBackgroundResource(R.drawable.acitivty_scene_pager_dot_default);
                }

                if (arg0 < viewpage2Dots.size()) {
                    viewpage2Dots.get(arg0).setBackgroundResource(
                            R.drawable.acitivty_scene_pager_dot_active);
                }
            }
        });
    }

    /**
     * Reads the group timestamp from a remote's parameter text, where "~" stands for a double
     * quote. Example: {~lighttmstp~:123} becomes {"lighttmstp":123} and returns 123. A null text,
     * unparsable JSON or a missing key returns -1.
     */
    public long Lighttmstpget(String telconparam) {
        long lighttmstp = -1;
        if (telconparam != null) {
            String Swork = telconparam.replace("~", "\"");
            JSONObject object = new JSONObject();
            try {
                // On a parse failure the method returns -1 at once.
                object = new JSONObject(Swork);
            } catch (JSONException e) {
                e.printStackTrace();
                return lighttmstp;
            }
            try {
                lighttmstp = object.getLong("lighttmstp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lighttmstp;
    }

    // 更新在线状态，发送局域网内的信息
    public void Updatedevonlinesend() {

        ihf_device device = new ihf_device();
        ContentValues value = new ContentValues();
        value.put("devonline", 0);
        device.Update(getActivity(), value, null);
        NetTool scan = new NetTool(getActivity());
        int DeviceType = 0;
        int Mask = 0;
        String IP = scan.getLocAddress();
        String locAddress = scan.getLocAddrIndex();// 获取广播地址

        String current_ip = locAddress + 255;
        UdpDataSource.setdesIpAddr(current_ip);
        int Port = UdpDataSource.getPortRecv();
        UdpModel.SearchUdpDevice(DeviceType, IP, Port, Mask);
    }

    // 更新在线状态，处理接收到局域网内的信息
    public void Updatedevonlinerecv(String recvData) {
        // Each field falls back to its default when missing: Model 0, RespCode 2, Mac null. An
        // unparsable packet leaves recv1 empty, so it ends with RespCode 2 and is ignored.
        int model = 0;
        int RespCode = 2;
        String Mac = null;
        int wd;
        int sd;
        JSONObject recv1 = new JSONObject();
        try {
            recv1 = new JSONObject(recvData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            model = recv1.getInt("Model");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        try {
            RespCode = recv1.getInt("RespCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Packets with RespCode 2 change nothing.
        if (RespCode != 2) {
            try {
                Mac = recv1.getString("Mac");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // Model 6 replies mark every device row whose devmac equals the reply's Mac as online.
            // The first matching type 0 device becomes lightdevid and the first type 1 device
            // becomes hongwaidevid, each only while the current value is still 0.
            if (model == 6) {
                ihf_device device = new ihf_device();
                ContentValues value = new ContentValues();
                value.put("devonline", 1);

                // 根据UDP返回的MAC地址，修改数据库
                Cursor cursor;
                cursor = device.Query(getActivity(), null);
                while (cursor.moveToNext()) {
                    String oldmac = cursor.getString(cursor
                            .getColumnIndex("devmac"));
                    int devid2 = cursor.getInt(cursor.getColumnIndex("id"));
                    int devtype = cursor.getInt(cursor
                            .getColumnIndex("devtype"));

                    if (Mac.equals(oldmac)) {
                        // 将连接的灯赋值给lightdevid
                        if (devtype == 0 & UdpModel.lightdevid == 0)
                            UdpModel.lightdevid = devid2;
                        if (devtype == 1 & UdpModel.hongwaidevid == 0)
                            UdpModel.hongwaidevid = devid2;

                        // Each matching row is updated by its own id, so duplicate rows with the
                        // same MAC are all marked online.
                        String cond = "id=" + devid2;
                        ihf_device device2 = new ihf_device();
                        device2.Update(getActivity(), value, cond);
                    }
                }
            }
            // Model 11 replies pack the two header readings into Mask the same way as handler2's
            // code 101: low byte and remainder after dividing by 256.
            if (model == 11) {

                int mask = 0;
                try {
                    mask = recv1.getInt("Mask");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                wd = mask % 256;
                sd = mask / 256;

                wendu.setText(": " + wd + "°C");
                shidu.setText(" : " + sd + "%");

            }

        }

    }

    /**
     * Maps a remote kind to a device type (9 to devtype 0, 5 to devtype 3, all others to devtype
     * 1) and returns the id of the first row of that type whose devonline is 1. When no such row
     * is online, it returns 0.
     */
    public int telcontodevice(int telcontype) {
        int devid = 0;
        if (telcontype == 9) {
            ihf_device device = new ihf_device();
            String cond = "devtype=0";
            Cursor cursor = device.Query(getActivity(), cond);
            while (cursor.moveToNext()) {
                int online = cursor.getInt(cursor.getColumnIndex("devonline"));
                if (online == 1) {
                    devid = cursor.getInt(cursor.getColumnIndex("id"));
                    cursor.close();
                    break;
                }
            }

            device.closeDb();
            return devid;
        } else if (telcontype == 5) {
            ihf_device device = new ihf_device();
            String cond = "devtype=3";
            Cursor cursor = device.Query(getActivity(), cond);
            while (cursor.moveToNext()) {
                int online = cursor.getInt(cursor.getColumnIndex("devonline"));
                if (online == 1) {
                    devid = cursor.getInt(cursor.getColumnIndex("id"));
                    cursor.close();
                    break;
                }
            }

            device.closeDb();
            return devid;
        }
        else {
            ihf_device device = new ihf_device();
            String cond = "devtype=1";
            Cursor cursor = device.Query(getActivity(), cond);
            while (cursor.moveToNext()) {
                int online = cursor.getInt(cursor.getColumnIndex("devonline"));
                if (online == 1) {
                    devid = cursor.getInt(cursor.getColumnIndex("id"));
                    cursor.close();
                    break;
                }
            }

            device.closeDb();
            return devid;
        }
    }

    /**
     * Both ids must differ from -1, the value that means no logged-in account; otherwise no
     * request is made.
     */
    public void airinitial() {

        int UserID = (int) Account.userId;
        int GroupID = (int) Account.groupId;
        if ((UserID == -1) || (GroupID == -1)) {
        } else
            HttpModel.Airdataupdate(UserID, GroupID, getActivity());

    }

    /**
     * Takes the id of the first devtype 1 row whatever its online state; with no such row
     * hongwaidevid stays at the 0 set in onResume.
     */
    public void chushihuahongwai() {
        ihf_device device = new ihf_device();
        Cursor cursor1 = device.Query(getActivity(), "devtype=1");
        if (cursor1.moveToFirst()) {

            UdpModel.hongwaidevid = cursor1.getInt(cursor1.getColumnIndex("id"));

        }
        cursor1.close();
        device.closeDb();

    }



    /**
     * Opens the curtain screen with the tagged row id plus 2 as index and controllkind 3; no
     * device id is passed.
     */
    class CurtainListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int ind = (int) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("controllkind", 3);
            intent.putExtra("index", ind + 2);
            intent.setClass(v.getContext(), Activity_CurtainRemote.class);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Decides how many light rows form the clicked group by reading rows id, id + 1 and id + 2 and
     * counting those whose timestamp is not -1 and equals the clicked row's. It then opens the
     * one-, two- or three-light screen with index = id + count - 1 and the first online devtype 0
     * device. Example: rows 10, 11, 12 with timestamps 500, 500, 777 give a count of 2, so
     * Activity_LightRemote2 opens with index 11.
     */
    class LightListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int ind = (int) v.getTag();
            String cond = "id=" + ind;

            ihf_telecontroller telecon = new ihf_telecontroller();

            Cursor cursor = null;
            String telconparam = null;
            cursor = telecon.Query(getActivity(), cond);
            if (cursor.moveToFirst()) {
                telconparam = cursor.getString(cursor
                        .getColumnIndex("telconparam"));
                cursor.close();
            }
            telecon.closeDb();
            long light1 = Lighttmstpget(telconparam);

            String telconparam2 = null;
            int ind1 = ind + 1;
            String cond1 = "id=" + (ind1);
            cursor = telecon.Query(getActivity(), cond1);
            if (cursor.moveToFirst()) {
                telconparam2 = cursor.getString(cursor
                        .getColumnIndex("telconparam"));
                cursor.close();
            }
            telecon.closeDb();
            long light2 = Lighttmstpget(telconparam2);
            String telconparam3 = null;
            int ind2 = ind + 2;
            String cond2 = "id=" + (ind2);
            cursor = telecon.Query(getActivity(), cond2);
            if (cursor.moveToFirst()) {
                telconparam3 = cursor.getString(cursor
                        .getColumnIndex("telconparam"));
                cursor.close();
            }
            telecon.closeDb();
            long light3 = Lighttmstpget(telconparam3);
            int lianshu = 1;
            // Rows 11 and 12 are checked separately, so a match on id + 2 alone still raises the
            // count.
            if (light2 != -1 & light1 == light2)
                lianshu += 1;
            if (light3 != -1 & light1 == light3)
                lianshu += 1;

            int devid = telcontodevice(9);
            Intent intent = new Intent();
            intent.putExtra("devid", devid);
            intent.putExtra("controllkind", 3);
            switch (lianshu) {
                case 1:
                    intent.putExtra("index", ind);
                    intent.setClass(v.getContext(), Activity_LightRemote1.class);
                    v.getContext().startActivity(intent);
                    break;
                case 2:
                    intent.putExtra("index", ind + 1);
                    intent.setClass(v.getContext(), Activity_LightRemote2.class);
                    v.getContext().startActivity(intent);
                    break;
                case 3:
                    intent.putExtra("index", ind + 2);
                    intent.setClass(v.getContext(), Activity_LightRemote3.class);
                    v.getContext().startActivity(intent);
                    break;
            }

        }
    }

    /**
     * Counts down a row's time on a handler in 10 ms steps and then starts the next row by setting
     * its rowStarted entry. It reposts the object stored by setCallback, not itself, so
     * setCallback must be called before the first run for the ticking to continue.
     */
    public class NofityCallback implements Runnable {
        ChangjingAdapter.ViewHolder holder;
        int position;
        int time;
        private android.os.Handler handler;
        NofityCallback callback;

        public NofityCallback(ChangjingAdapter.ViewHolder holder, int position, int time, Handler handler) {
            this.holder = holder;
            this.position = position;
            this.time = time;
            this.handler = handler;
        }

        public void setCallback(NofityCallback callback) {
            this.callback = callback;
        }

        public void run() {

            // position must be below the last array index so position + 1 stays in bounds;
            // otherwise the callback is removed and nothing is shown.
            if (position < ChangjingAdapter.rowStarted.length - 1) {
                // While ChangjingAdapter.rowStarted[position] is false, it only reposts and does
                // not count down.
                if (ChangjingAdapter.rowStarted[position]) {
                    // Example starting at 1000: it shows "1.0s", then "0.5s" at 500, "0.0s" from
                    // 190 down to 150, and finishes at 140 with the done text and the image shown.
                    if (time < 150) {
                        holder.time.setText("执行完成");
                        holder.img.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(callback);
                        ChangjingAdapter.rowStarted[position + 1] = true;
                    } else if (time < 200) {
                        holder.time.setText("0.0s");
                        handler.postDelayed(callback, 10);
                    } else if ((time % 500) == 0) {
                        double d = time * 1.0 / 1000;
                        holder.time.setText(d + "s");
                        handler.postDelayed(callback, 10);
                    } else {
                        handler.postDelayed(callback, 10);
                    }
                    // time only decreases while the row has started; the finishing branch also
                    // subtracts, but nothing is reposted after it.
                    time = time - 10;
                } else {
                    // A row that has not started waits in 10 ms reposts without counting down.
                    handler.postDelayed(callback, 10);
                }
            } else {
                handler.removeCallbacks(callback);
            }
        }

    }

    /**
     * Reads rows id, id + 1 and id + 2 like LightListener, but counts equal timestamps without
     * excluding -1 and moves ind forward for each match. The window therefore gets the last row id
     * of the group and the group size. Example: rows 10, 11, 12 all sharing one timestamp give ind
     * 12 and a count of 3.
     */
    class LightlongListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            int ind = (int) v.getTag();
            String cond = "id=" + ind;

            ihf_telecontroller telecon = new ihf_telecontroller();

            Cursor cursor = null;
            String telconparam = null;
            cursor = telecon.Query(getActivity(), cond);
            if (cursor.moveToFirst()) {
                telconparam = cursor.getString(cursor
                        .getColumnIndex("telconparam"));
                cursor.close();
            }
            telecon.closeDb();
            long light1 = Lighttmstpget(telconparam);

            String telconparam2 = null;
            int ind1 = ind + 1;
            String cond1 = "id=" + (ind1);
            cursor = telecon.Query(getActivity(), cond1);
            if (cursor.moveToFirst()) {
                telconparam2 = cursor.getString(cursor
                        .getColumnIndex("telconparam"));
                cursor.close();
            }
            telecon.closeDb();
            long light2 = Lighttmstpget(telconparam2);
            String telconparam3 = null;
            int ind2 = ind + 2;
            String cond2 = "id=" + (ind2);
            cursor = telecon.Query(getActivity(), cond2);
            if (cursor.moveToFirst()) {
                telconparam3 = cursor.getString(cursor
                        .getColumnIndex("telconparam"));
                cursor.close();
            }
            telecon.closeDb();
            long light3 = Lighttmstpget(telconparam3);
            int lianshu = 1;
            if (light1 == light2) {
                lianshu++;
                ind++;
            }
            if (light1 == light3) {
                lianshu++;
                ind++;
            }

            KuozhanremotelightWindow menuWindow = new KuozhanremotelightWindow(
                    getActivity(), ind, lianshu);
            menuWindow.show();
            telecon.closeDb();
            return true;
        }

    }

    /**
     * Tag payload for scene tiles: name, image file name and row id.
     */
    class Params {
        String sencename;
        String sencepic;
        int index;

    }

    /**
     * Passes the tagged row id to KuozhanremoteWindow.
     */
    class RemotelongListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            int ind = (int) v.getTag();
            KuozhanremoteWindow menuWindow = new KuozhanremoteWindow(
                    getActivity(), ind);
            menuWindow.show();
            return true;
        }

    }

    /**
     * Opens the remote screen that matches the row's telconkind: 0, 1, 3 and 4 each have a screen,
     * and other kinds open nothing. When no default device has reported yet (hongwaiflag 0), it
     * asks the models again, waits 500 ms and checks once more; if the flag is still 0 a toast is
     * shown instead.
     */
    class RemoteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (UdpModel.hongwaiflag == 0) {
                UdpModel.morenflag(getActivity());
                HttpModel.morenflag(getActivity());
            }
            int ind = (int) v.getTag();
            String cond = "id=" + ind;
            ihf_telecontroller telecon = new ihf_telecontroller();
            Cursor cursor = telecon.Query(getActivity(), cond);
            int kind = 0;
            if (cursor.moveToFirst()) {
                kind = cursor.getInt(cursor.getColumnIndex("telconkind"));
            }

            cursor.close();
            telecon.closeDb();
            Intent intent = new Intent();
            intent.putExtra("index", ind);
            intent.putExtra("devid", UdpModel.hongwaidevid);
            intent.putExtra("controllkind", 3);
            final int kind2 = kind;
            final int ind2 = ind;
            if (UdpModel.hongwaiflag == 0) {

                // give the default device a moment to report before opening the remote
                Runnable work = new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("index", ind2);
                        intent.putExtra("devid", UdpModel.hongwaidevid);
                        intent.putExtra("controllkind", 3);
                        if (UdpModel.hongwaiflag == 0) {

                            Toast.makeText(getActivity(), "默认设备离线",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            switch (kind2) {
                                case 0:

                                    intent.setClass(getActivity(),
                                            Activity_Remote_bianji_TV.class);
                                    getActivity().startActivity(intent);
                                    break;

                                case 1:

                                    intent.setClass(getActivity(),
                                            Activity_Remote_bianji_Sound.class);
                                    getActivity().startActivity(intent);
                                    break;

                                case 3:

                                    intent.setClass(getActivity(),
                                            Activity_Remote_custom.class);
                                    getActivity().startActivity(intent);
                                    break;

                                case 4:

                                    intent.setClass(getActivity(),
                                            Activity_Remote_bianji_air.class);
                                    getActivity().startActivity(intent);
                                    break;
                            }

                        }
                    }
                };

                // The delay runs on a Handler created during the click and uses getActivity() when
                // it fires.
                new Handler().postDelayed(work, 500);

            } else {
                switch (kind) {
                    case 0:

                        intent.setClass(v.getContext(),
                                Activity_Remote_bianji_TV.class);
                        v.getContext().startActivity(intent);

                        break;
                    case 1:

                        intent.setClass(v.getContext(),
                                Activity_Remote_bianji_Sound.class);
                        v.getContext().startActivity(intent);
                        break;

                    case 3:

                        intent.setClass(v.getContext(),
                                Activity_Remote_custom.class);
                        v.getContext().startActivity(intent);
                        break;

                    case 4:

                        intent.setClass(v.getContext(),
                                Activity_Remote_bianji_air.class);
                        v.getContext().startActivity(intent);
                        break;
                }
            }
        }
    }

    /**
     * Opens KouzhanPopupWindow with the scene's name, image and row id from the tag.
     */
    class SencepiclongListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            Params params = (Params) v.getTag();

            KouzhanPopupWindow menuWindow = new KouzhanPopupWindow(
                    getActivity(), params.sencename, params.sencepic,
                    params.index);
            menuWindow.show();
            return true;
        }

    }

    /**
     * Runs a scene: vibrates, stores its name in the static field and passes the row id and the
     * current default device id to Fasong.senceauto. The vibrator is created in onResume, so this
     * relies on the fragment having resumed.
     */
    class bianjiListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            vibrator.vibrate();
            Params params = (Params) v.getTag();

            name = params.sencename;

            Fasong.senceauto(getActivity(), params.index, UdpModel.hongwaidevid);

        }
    }

}
