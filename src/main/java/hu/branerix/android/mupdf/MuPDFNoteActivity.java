/*
 * Lets the user write a plain-text note for one page of one document, kept in a file under the
 * app's files directory in a "notes" folder. The note is loaded into the text field when the
 * activity starts. Pressing save either writes the text or deletes the file, and then closes the
 * activity.
 */
package hu.branerix.android.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.artifex.mupdf.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MuPDFNoteActivity extends Activity {
  private File mNotesFile;
  private EditText mNoteText; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mupdf__note);
        mNoteText = (EditText)findViewById(R.id.mupdf__text_note);
    	
		// Both extras default to -1, so a missing extra fails the check below and the activity
		// finishes without showing a note.
		final int pdf = getIntent().getIntExtra("pdf", -1);
		final int page = getIntent().getIntExtra("page", -1);
		
		if (pdf<=0 || page<=0) {
			finish();
		} else {
			File dir = new File(getFilesDir(), "notes");

			if (!dir.exists() && !dir.mkdirs()) {
				throw new RuntimeException("Can not create dir " + dir);
			} else {      
				// For example, pdf 3 and page 12 give the file name "3-12.txt".
				mNotesFile = new File(dir,String.format("%d-%d.txt", pdf, page));
		       
				if (mNotesFile.exists()&& mNotesFile.canRead()){
					BufferedReader reader;
					String line;
					StringBuilder sb = new StringBuilder();
					try {
						reader = new BufferedReader(new FileReader(mNotesFile));
						while ((line = reader.readLine()) != null) {
							// A newline is added after every line, including the last one. A file
							// holding "a\nb" therefore loads as "a\nb\n".
							sb.append(line).append('\n');
				        }
						reader.close();
					} catch (IOException e) {
						throw new RuntimeException("Can not read " + mNotesFile);
					}
					
					if (!sb.toString().isEmpty()){
						mNoteText.setText(sb, TextView.BufferType.EDITABLE);
						// Puts the cursor after the last character so typing continues the note.
						mNoteText.setSelection(sb.toString().length());
					}
				
				}
		     		      

				findViewById(R.id.mupdf__btn_save).setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View v) {
		    				String value = mNoteText.getText().toString();
		    				// Saving empty text deletes the file instead of leaving an empty note
		    				// behind.
		    				if (!value.isEmpty()){
		    					try{
		    						FileWriter fw = new FileWriter(mNotesFile);
		    						fw.write(value);
		    						fw.close();
		    					} catch (IOException e) {
		    						throw new RuntimeException("File write failed: " + e.toString());
		    					}
		    				} else {
		    					if (mNotesFile.exists()){
		    						mNotesFile.delete();
		    					} 
		    				}
		    				
		    				finish();
						}
		    		  });
			}
		}
	}
}
