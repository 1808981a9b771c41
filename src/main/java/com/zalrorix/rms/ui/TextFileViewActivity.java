/*
 * Shows a text file from the app's storage in a scrolling view, then scrolls to its end. Callers
 * pass, as intent extras under the two keys below, the file name relative to
 * PdaApp.STORAGE_ROOT_FOLDER and a header title. The back button and the previous button both
 * close the screen.
 */
package com.zalrorix.rms.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileViewActivity extends BaseActivity 
{
    
    public TextFileViewActivity()
    {    
        super(R.string.tfv_title, true, false, false);
    }
    
    /**
     * Intent extra keys: the file path below the storage root, and the header title.
     */
    public static final String TEXT_VIEW_FILE_NAME ="TextFileViewActivity.FILE_NAME";
    public static final String TEXT_VIEW_FILE_HEADER ="TextFileViewActivity.FILE_HEADER";
    
    protected void onPreviousButtonClicked()
    {
        finish();
    }
    
    /**
     * This screen has no next step.
     */
    protected void onNextButtonClicked()
    {
    }
    

    public TextView tfv_main_text_view;
    public ScrollView tfv_scroll_view;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.text_file_viewer);
        
        tfv_main_text_view = (TextView)findViewById(R.id.tfv_main_text_view);
        tfv_scroll_view = (ScrollView)findViewById(R.id.tfv_scroll_view);
        
        final String fileChild = getIntent().getStringExtra(TEXT_VIEW_FILE_NAME);
        String headerText = getIntent().getStringExtra(TEXT_VIEW_FILE_HEADER);
        
        SetHeaderTitle(headerText);
        
        // Each line gets a '\n' appended, so the shown text ends with a newline whenever the file
        // has any lines. An IOException is printed, and whatever was read before it is still
        // shown, which may be nothing.
        StringBuilder text = new StringBuilder();

        try {
            File file = new File(PdaApp.STORAGE_ROOT_FOLDER, fileChild);
            FileInputStream fIn = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        tfv_main_text_view.setText(text.toString());
        
        // Scroll to the bottom after a short delay
        tfv_scroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                tfv_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }
    
    @Override
    public void onBackPressed() 
    {
        finish();
    }

}
