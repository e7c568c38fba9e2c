package com.selmelor.rollcakesoft.customkeyboard;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Hanja dictionary: the single-syllable entries of libhangul's hanja.txt, which the build
 * puts into the app's assets. Its lines read "hangul:hanja:reading".
 */
public class HanjaDB {
    private static final String DICTIONARY = "hanja.txt";
    /**
     * Created on first use and shared by every keyboard.
     */
    private static HanjaDB sInstance;

    private final Map<String, List<String[]>> mDictionary = new HashMap<>();
    /**
     * The list from the last getList call. It stays empty until one is made.
     */
    private List<String[]> mList = Collections.emptyList();

    public static synchronized HanjaDB getInstance() {
        if (sInstance == null)
            sInstance = new HanjaDB();
        return sInstance;
    }

    public void init(Context context) {
        // A non-empty map means the file is already loaded. If no line qualifies, every init reads
        // the file again.
        if (!mDictionary.isEmpty())
            return;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(DICTIONARY), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Keeps only lines whose first colon is at index 1, i.e. a one-char key. Other
                // lines are skipped.
                if (line.indexOf(':') != 1)
                    continue;
                // Limit 3 keeps any later colons inside the reading. A line with no reading stores
                // "".
                String[] fields = line.split(":", 3);
                mDictionary.computeIfAbsent(fields[0], k -> new ArrayList<>())
                        .add(new String[]{fields[1], fields.length > 2 ? fields[2] : ""});
            }
        } catch (IOException e) {
            // A missing asset becomes an unchecked exception for the caller.
            throw new IllegalStateException("Hanja dictionary " + DICTIONARY + " is not in the assets", e);
        }
    }

    /**
     * Makes the Hanja of the syllable the current list and returns how many there are.
     */
    public int getList(String syllable) {
        List<String[]> list = mDictionary.get(syllable);
        mList = list == null ? Collections.<String[]>emptyList() : list;
        return mList.size();
    }

    public int getPage(int perPage) {
        // Ceiling division: 35 entries at 16 per page give 3 pages, and 0 entries give 0. perPage
        // must be positive.
        return (mList.size() + perPage - 1) / perPage;
    }

    /**
     * The entry {hanja, reading} at index of the current list, or null past its end.
     */
    public String[] get(int index) {
        // Only the upper bound is checked. A negative index reaches List.get.
        return index < mList.size() ? mList.get(index) : null;
    }

    public void close() {
        // Empties the map so the next init reads the file again.
        mDictionary.clear();
        mList = Collections.emptyList();
    }
}
