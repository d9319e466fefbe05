/*
 * Stores a user's notes for one document as a Java-serialized object in a private app file named
 * "notes_<ticker>_<docId>_<timeStamp>", and keeps each file name in the "notesSet" string set of
 * the default SharedPreferences. saveToDisk writes the file and then adds its name;
 * removeNotesFromDisk deletes the file and then drops its name; loadAllNotesFromDisk reads each
 * listed name through loadFromDisk and leaves out the ones that fail. The ticker is not a field,
 * so callers must pass the same ticker to save, load and remove, or the names will not match.
 */
package com.ixtalor.healthmarkets.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotesData implements Serializable {
    /**
     * Fixed version id so files written earlier still deserialize after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String docId;
    private String notesJsonData;
    private String docTitle;
	private long timeStamp;

	private String pdfFilePath;
	private String pageLink;
	private long pageTimeStamp;


	public void removeNotesFromDisk(Context context, String ticker) {
		// The name must match the one used by saveToDisk exactly; any difference leaves both the
		// file and its set entry in place.
		String filename = "notes_" + ticker + "_" + docId + "_" + timeStamp;
		File file = new File(context.getFilesDir(), filename);
		if (file.exists()) {
			file.delete();
		}

		// remove the file name from the notesSet preference used by loadAllNotesFromDisk()
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored set is copied before any change because Android requires that the set
		// returned by getStringSet not be modified.
		Set<String> notesSet = new HashSet<>(sp.getStringSet("notesSet", new HashSet<String>()));
		if (notesSet.contains(filename)) {
			notesSet.remove(filename);
			sp.edit().putStringSet("notesSet", notesSet).apply();
		}
	}

	public void saveToDisk(Context context, String ticker) {
        String filename = "notes_" + ticker + "_" + docId + "_" + timeStamp;
		// Write errors are printed and swallowed, and the name is still added below;
		// loadAllNotesFromDisk then skips it, since loadFromDisk returns null.
		try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(this);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// save the file name to the notesSet preference for loadAllNotesFromDisk()
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Set<String> notesSet = new HashSet<>(sp.getStringSet("notesSet", new HashSet<String>()));
		if (!notesSet.contains(filename)) {
			notesSet.add(filename);
			sp.edit().putStringSet("notesSet", notesSet).apply();
		}
	}

    public static List<NotesData> loadAllNotesFromDisk(Context context) {
        List<NotesData> result = new ArrayList<>();

        // read files from notesSet preference
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The set is only read here, so no copy is made.
        Set<String> notesSet = sp.getStringSet("notesSet", new HashSet<String>());

        for (String notesFilename : notesSet) {
            NotesData notesData = loadFromDisk(context, notesFilename);
            if (notesData != null) {
                result.add(notesData);
            }
        }

        return result;
    }

	public static NotesData loadFromDisk(Context context, String ticker, String docId, long timeStamp) {
        // Uses the same naming scheme as saveToDisk and removeNotesFromDisk.
        String filename = "notes_" + ticker + "_" + docId + "_" + timeStamp;
        return loadFromDisk(context, filename);
    }

    public static NotesData loadFromDisk(Context context, String filename) {
        NotesData data = null;
        // Any failure, such as a missing file, an incompatible class or a bad cast, is printed and
        // gives null.
        try (FileInputStream fis = context.openFileInput(filename)) {
            ObjectInputStream is = new ObjectInputStream(fis);
            data = (NotesData) is.readObject();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  data;
    }

    public String getNotesJsonData() {
        return notesJsonData;
    }

    public void setNotesJsonData(String notesJsonData) {
        this.notesJsonData = notesJsonData;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getPdfFilePath() {
		return pdfFilePath;
	}

	public void setPdfFilePath(String pdfFilePath) {
		this.pdfFilePath = pdfFilePath;
	}

	public String getPageLink() {
		return pageLink;
	}

	public void setPageLink(String pageLink) {
		this.pageLink = pageLink;
	}

	public long getPageTimeStamp() {
		return pageTimeStamp;
	}

	public void setPageTimeStamp(long pageTimeStamp) {
		this.pageTimeStamp = pageTimeStamp;
	}
}
