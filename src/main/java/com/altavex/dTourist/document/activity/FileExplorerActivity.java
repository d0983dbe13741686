/*
 * Simple file browser. onCreate reads display settings from the default shared preferences, lists
 * the starting directory and binds a list adapter to it. Tapping a folder lists it through
 * freshDirectory, and tapping an image opens it in PPTScrollActivity. mCurrentListFiles is the
 * array that both the adapter and the click handler index, so it is replaced together with
 * changeListFiles. Back climbs one level at a time; at the storage root (or the filesystem root) a
 * second press finishes the activity. The grid view stays hidden and only the single-choice list is used.
 */
package com.altavex.dTourist.document.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.dTourist.R;
import com.altavex.dTourist.document.command.DocumentGalleryAdapter;
import com.altavex.dTourist.document.utilies.FileExplorerFileUtil;

import java.io.File;
import java.io.IOException;

public class FileExplorerActivity extends Activity implements AdapterView.OnItemClickListener {
    private final static String TAG = "FileManager";
    /**
     * Root of external storage: the fallback start directory and the lowest level that upLevel and
     * the Back key will reach.
     */
    private final static File SD_CARD = Environment.getExternalStorageDirectory();
    protected final static int OPEARTION_OPEN = 0;
    protected final static int OPEARTION_COPY = 1;
    protected final static int OPEARTION_MOVE = 2;
    protected final static int OPEARTION_PARSE = 3;
    protected final static int OPEARTION_RENAME = 4;
    protected final static int OPEARTION_DELETE = 5;
    protected final static int OPEARTION_INFO = 6;
    protected final static int MULTI_MANAGE_COPY = 0;
    protected final static int MULTI_MANAGE_MOVE = 1;
    protected final static int MULTI_MANAGE_RENAME = 2;
    protected final static int MULTI_MANAGE_DELETE = 3;
    private boolean isSingleChoice;
    private File mCurrentDir;
    /**
     * Entries on screen, in adapter position order, so onItemClick can index it directly.
     */
    private File[] mCurrentListFiles;
    private ListView mListFileShow;
    private GridView mGridFileShow;
    private TextView mLocalText;
    private FileAdapter mAdapter;
    private File mHomeDir;
    /**
     * Sort key passed to FileExplorerFileUtil.sort; it defaults to "name".
     */
    private String mOrderBy;
    /**
     * When true, the listing comes from listFiles and includes hidden files; otherwise it goes
     * through hideFileFilter.
     */
    private boolean isHiddenFile;
    /**
     * Set by the first Back press at the storage root and cleared by any directory change, so
     * leaving takes two presses in a row there.
     */
    private boolean canExit = false;

    /**
     * 从Shared Preferences读取设置。
     */
    private void loadSharedPreferences() {
    	 // Forced on whatever the preferences hold; onItemClick acts only in this mode.
    	 isSingleChoice = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isHiddenFile = preferences.getBoolean("hiddenfile", false);
        // If no preference is stored, the home directory falls back to the external storage path.
        String homeDir = preferences.getString("homedir", SD_CARD.getAbsolutePath());
        mHomeDir = new File(homeDir);
        mOrderBy = preferences.getString("orderby", "name");
    }

    private void initTextView() {
        mLocalText = (TextView) findViewById(R.id.addressbar_local_text);

    }

    private void initFileList() {
        // loadSharedPreferences always sets mHomeDir, so in onCreate's order the home directory is
        // used and the SD_CARD branch is not taken.
        if (mHomeDir != null) {
            mCurrentDir = mHomeDir; // 将首页目录作为当前目录
        } else {
            mCurrentDir = SD_CARD; // 将SD卡作为当前目录
        }
        setCurrentPath();

        if (isHiddenFile) {
            mCurrentListFiles = mCurrentDir.listFiles();
        } else {
            mCurrentListFiles = FileExplorerFileUtil.hideFileFilter(mCurrentDir);
        }
        // A missing or unreadable directory (or unmounted storage) lists as null; it is shown empty.
        if (mCurrentListFiles == null) {
            mCurrentListFiles = new File[0];
        }

        // Sorted before showViewMode builds the adapter from it. Unlike freshDirectory, no
        // placeholder entry is put in here.
        FileExplorerFileUtil.sort(mCurrentListFiles, mOrderBy);
    }

    private void initListAndGridView() {
        mListFileShow = (ListView) findViewById(R.id.listShow);
        mGridFileShow = (GridView) findViewById(R.id.gridShow);
        mListFileShow.setOnItemClickListener(this);
        mGridFileShow.setOnItemClickListener(this);

        showViewMode(isSingleChoice);
    }

    /**
     * 要求列表文件显示的目录。
     *
     * @param file
     */
    private void freshDirectory(File file) {
        // The current directory and the address bar are updated before listing, so the path text
        // matches the entries that follow.
        mCurrentDir = file;
        setCurrentPath();
        File[] files = null;

        if (isHiddenFile) {
            files = mCurrentDir.listFiles();
        } else {
            files = FileExplorerFileUtil.hideFileFilter(mCurrentDir);
        }

        if (files != null && files.length != 0) {
            mCurrentListFiles = files;
            FileExplorerFileUtil.sort(mCurrentListFiles, mOrderBy);
        } else {
            // An empty or unreadable directory gets a single entry named "." under its parent, so
            // the list always has one row. For an empty folder A/B, that row points to A/.
            mCurrentListFiles = new File[1];
            mCurrentListFiles[0] = new File(file.getParentFile(), ".");
        }

        // The adapter holds its own reference, so it must get the new array; updating
        // mCurrentListFiles alone would leave the old rows on screen.
        mAdapter.changeListFiles(mCurrentListFiles);
        // Any navigation re-arms the two-press exit.
        canExit = false;
    }

    private void setCurrentPath() {
        try {
            // getCanonicalPath resolves "." and ".." segments, so the bar shows a normalized path.
            // On an I/O failure the old text stays and the error is logged.
            mLocalText.setText(mCurrentDir.getCanonicalPath());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Equality is by File path, so only the exact SD_CARD path counts as the root, besides
            // the filesystem root (no parent), reached when the home directory lies outside SD_CARD.
            // There the first press only sets canExit and the second finishes; anywhere else Back
            // moves up one level. Back is always consumed.
            if (SD_CARD.equals(mCurrentDir) || mCurrentDir.getParentFile() == null) {
                if (canExit) {
                    finish();
                } else {
                    canExit = true;
                }
            } else {
                upLevel();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void open(File operatedFile) {
        String fileName = operatedFile.getName();
        String type = FileExplorerFileUtil.getFileType(fileName);

        if ("*/*".equals(type)) {
            Toast.makeText(this, "不支持的文件格式", Toast.LENGTH_SHORT).show();
        } else if ("image/*".equals(type)) {
            Bundle bundle =new Bundle();
            // PPTScrollActivity gets the full path under the extra key "fileName".
            bundle.putString("fileName",operatedFile.getPath());            
           Intent intent = new Intent(this,PPTScrollActivity.class);
           intent.putExtras(bundle);
           startActivity(intent);
        } 

    }

    /**
     *向上跳一级
     */
    private void upLevel() {
        // Stops at the storage root; otherwise it lists the parent directory.
        if (SD_CARD.equals(mCurrentDir)) {
            Toast.makeText(this, "已经是SD卡根目录了", Toast.LENGTH_LONG).show();
        } else {
            File parentDir = mCurrentDir.getParentFile();
            freshDirectory(parentDir);
        }
    }

    /**
     * 选择显示模式。
     *
     * @param isSingleChoice
     */
    private void showViewMode(boolean isSingleChoice) {

            mListFileShow.setVisibility(View.VISIBLE);

            // Builds a fresh adapter over the current listing, mapping each row's icon and name
            // views. freshDirectory later depends on mAdapter being assigned here.
            mAdapter = new FileAdapter(this,
                                mCurrentListFiles, R.layout.document_list_show_item,
                                new int[] {R.id.image_file_pic, R.id.text_file_name });                
        
         mListFileShow.setAdapter(mAdapter);
        mGridFileShow.setVisibility(View.GONE);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击打开文件夹
        // position indexes mCurrentListFiles, which stays in step with the adapter's array because
        // freshDirectory replaces both together.
        File file = mCurrentListFiles[position];

        if (isSingleChoice) {//单选模式
            if (file.isDirectory()) {
                freshDirectory(file);
            } else {
                open(file);
            }
        } 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_file_explorer_main);        
        
        // Order matters: preferences supply the home directory and sort key that initFileList
        // uses, and initListAndGridView needs both the listing and the address-bar view.
        loadSharedPreferences();        
        initTextView();       
        initFileList();        
        initListAndGridView();        
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       
        getMenuInflater().inflate(R.layout.document_opreation_menu, menu);
       
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.operation_menu_exit:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
 
    /**
     * Chooses an icon from the MIME-style type of the file name, ignoring case; any type other
     * than image, audio or video gets the generic file icon.
     */
    private void setFileIcon(ImageView imageView, String fileName) {
        String fileType = FileExplorerFileUtil.getFileType(fileName);

        if ("image/*".equalsIgnoreCase(fileType)) {
            imageView.setImageResource(R.drawable.document_format_picture);
        }  else if ("audio/*".equalsIgnoreCase(fileType)) {
            imageView.setImageResource(R.drawable.document_format_music);
        } else if ("video/*".equalsIgnoreCase(fileType)) {
            imageView.setImageResource(R.drawable.document_format_media);
        } else {
            imageView.setImageResource(R.drawable.document_file);
        }
    }

    /**
     * Binds the current File array into rows. The base class supplies mResIds and per-row view
     * tags, keyed by resource id, that hold each row's child views.
     */
    private class FileAdapter extends DocumentGalleryAdapter {
        private File[] mListFiles;

        public FileAdapter(Context context, File[] listFiles, int resource, int[] resIds) {
            super(context, resource, resIds);
            mListFiles = listFiles;
        }

        public void changeListFiles(File[] listFiles) {
            mListFiles = listFiles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reads the length directly, so the array must never be null.
            return mListFiles.length;
        }


        @Override
        public void bindView(int position, View view) {
            File operatedFile = mListFiles[position];            
            // Walks the configured view ids and fills each one by id; ids other than the two known
            // ones are ignored.
            for (int i = 0; i < mResIds.length; i++) {
                switch (mResIds[i]) {
                    case R.id.image_file_pic:
                        ImageView imageView = (ImageView) view.getTag(mResIds[i]);

                        if (operatedFile.isFile()) {
                            String fileName = operatedFile.getName();
                            setFileIcon(imageView, fileName);
                        } else {
                            // A folder gets the filled icon when list() returns names, and the
                            // empty icon otherwise; a null result from an unreadable folder counts
                            // as empty.
                            String[] fileList = operatedFile.list();

                            if (fileList != null && fileList.length != 0) {
                                imageView.setImageResource(R.drawable.document_folder_);
                            } else {
                                imageView.setImageResource(R.drawable.document_folder);
                            }
                        }

                        break;

                    case R.id.text_file_name:
                        TextView textView = (TextView) view.getTag(mResIds[i]);
                        textView.setText(operatedFile.getName());
                        break;
                }
            }
        }

    }

}
