/*
 * Loads deck configuration into the static fields of AppState. readCsvAsset opens an asset through
 * AppState.context and passes it to parseCsvLines. That method drops the header line, cuts text
 * from the first "//" on most lines, and returns each remaining row as a list of trimmed strings.
 * applySettings and applyLayoutSettings take a map keyed by lowercase names: the first copies
 * text, flags, numbers and pipe-separated lists, and the second also multiplies layout values by
 * width and height factors or by ratios of baseWidth and baseHeight. Both write the main-menu
 * button offsets, so running applySettings after applyLayoutSettings replaces those scaled values
 * with raw ones whenever the keys are present.
 */
package com.prirovia.ocardscommon;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Helper class to load configuration settings from assets into AppState.
 */
final public class ConfigLoader {
    /**
     * Tag passed to Log.e by both CSV read methods when an IOException is caught; it is the only
     * logging in this class.
     */
    static String TAG = "Utilities";

    /**
     * Appends one list of trimmed strings per data row to the list passed in and returns that same
     * list, so a caller may ignore the return value, as readCsvAsset does. The reader is consumed
     * from its current position and is always closed in finally, so it can't be reused after the
     * call. If an IOException stops the read partway, rows already appended stay in the list and
     * the caller gets a partial result with no error signal beyond the log line.
     */
    private static ArrayList<ArrayList<String>> parseCsvLines(BufferedReader input,
                                                              ArrayList<ArrayList<String>> list) {
        String line;
        // skip header
        try {
            // The first line is read and thrown away as the header. On an empty stream this
            // returns null and the loop's first readLine returns null too, so nothing is added and
            // the list comes back unchanged.
            input.readLine();
            // readLine strips the line terminator, so line holds only the row text; a last line
            // without a trailing newline is still returned and parsed like any other.
            while ((line = input.readLine()) != null) {
                // The lowercased copy is used only for the publickey test, so the match ignores
                // case and can hit the word anywhere in the line, value included. The row that is
                // kept still has its original case.
                String lower = line.toLowerCase();
                // strip trailing "//" comments, except on the public key line
                if (line.contains("//") && !lower.contains("publickey"))
                    line = line.substring(0, line.indexOf("//"));
                // By this point a row like "a,b//c" has become "a,b". split drops trailing empty
                // strings, so "a,b,," gives two tokens and a line of only commas gives none.
                // Fields therefore can't hold a comma of their own.
                String[] token = line.split(",");
                // An empty line splits into one empty token, so the length test alone would not
                // skip it; the equals check does. A line that held only a comment is empty after
                // stripping and is skipped the same way. A line of spaces passes both tests and
                // yields a row with one empty value after trimming.
                if (token.length > 0 && !line.equals("")) {
                    if (token.length > 2) {
                        for (int i = 2; i < token.length - 1; i++)
                            token[1] += token[i];
                    }
                    // A new list per row, so rows never share storage and later edits to one row
                    // don't affect another.
                    ArrayList<String> values = new ArrayList<String>();
                    // Trims every token, token[1] included, and writes the trimmed text back into
                    // the array before adding it. trim removes only leading and trailing
                    // whitespace, so " deck name " becomes "deck name" and inner spaces stay.
                    for (int i = 0; i < token.length; i++) {
                        token[i] = token[i].trim();
                        values.add(token[i]);
                    }
                    // Rows are appended in file order. Nothing here checks for repeated first
                    // columns, so each occurrence of a key reaches the list and whatever reads it
                    // later decides which one wins.
                    list.add(values);
                }
            }
        } catch (IOException ex) {
            // The exception is logged and not rethrown, so execution continues into finally and
            // then returns the list with whatever rows were read before the failure.
            Log.e(TAG, "error accessing csv file");
        } finally {
            try {
                // Closing here releases the asset stream even after a read error. readCsvAsset
                // closes the same reader again, and under the Closeable contract a second close on
                // a closed BufferedReader has no effect.
                input.close();
            } catch (IOException ignore) {
            }
        }
        // The same object the caller supplied, not a copy.
        return list;
    }

    /**
     * Reads filePath, a path relative to the APK assets root, as CSV. This method never returns
     * null. It returns an empty list when the asset cannot be opened or has only a header.
     * AppState.context must already be set; a null context throws outside the try.
     */
    public static ArrayList<ArrayList<String>> readCsvAsset(String filePath) {
        // Stays null until the asset opens, so the finally block can tell whether there is
        // anything to close.
        BufferedReader input = null;
        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        try {
            // AssetManager.open throws IOException for a path that doesn't exist.
            // InputStreamReader is given no charset here, so the platform default charset decodes
            // the bytes.
            input = new BufferedReader(new InputStreamReader(AppState.context.getAssets().open(filePath)));
            // parseCsvLines catches its own IOExceptions, so the catch below only handles failures
            // to open the asset; in that case list stays empty.
            parseCsvLines(input, list);
        } catch (IOException ex) {
            Log.e(TAG, "error accessing csv file");
        } finally {
            try {
                // The null check covers the case where open threw before the reader was created.
                if (input != null) input.close();
            } catch (IOException ignore) {
            }
        }
        return list;
    }

    /**
     * Copies each recognised key from settings into one AppState field, in a fixed order. Lookups
     * are exact, so map keys must be lowercase as written here, and keys this method doesn't ask
     * for are ignored. Past the first three keys, an absent key leaves its field unchanged. A
     * number that fails to parse throws NumberFormatException out of the method, so every field
     * after it keeps its old value, while a malformed boolean silently becomes false.
     */
    public static void applySettings(HashMap<String, String> settings) {
        // crucial settings
        AppState.deckName = settings.get("deckname");
        // Unlike every later key, these three are assigned with no null check, so a missing
        // deckname, projectname or applicationsku sets its field to null and discards any earlier
        // value.
        AppState.projectName = settings.get("projectname");
        AppState.applicationSku = settings.get("applicationsku");

        // authorwebtext
        String value = settings.get("authorwebtext");
        // The null check only tests whether the key exists; an empty string stored under the key
        // still replaces the field with "".
        if (value != null) {
            AppState.authorWebText = value;
        }

        // authorwebtext2
        value = settings.get("authorwebtext2");
        // Only the second author text field is touched here; the first keeps whatever the previous
        // block left.
        if (value != null) {
            AppState.authorWebText2 = value;
        }

        // abouturls
        value = settings.get("abouturls");
        if (value != null) {
            // split takes a regular expression, so the pipe is escaped to match it literally;
            // "a|b" gives two entries. A value with no pipe gives a one-element array, trailing
            // empty parts are dropped so "a|b|" also gives two, and an empty value gives one empty
            // string.
            AppState.websiteUrls = value.split("\\|");
        }

        // aboutfilename
        value = settings.get("aboutfilename");
        // The key name and the field name differ here and in the next block (aboutpdfdir sets
        // aboutPageName), so search by key text when tracing these values.
        if (value != null) {
            AppState.aboutImagePath = value;
        }

        // aboutpdfdir
        value = settings.get("aboutpdfdir");
        if (value != null) {
            AppState.aboutPageName = value;
        }

        // emailservice, vendorservice, adservice: host:port of a service on this machine, over http
        value = settings.get("emailservice");
        if (value != null) {
            AppState.affirmHost = "http://" + value;
        }
        value = settings.get("vendorservice");
        if (value != null) {
            AppState.vendorHost = "http://" + value;
        }
        value = settings.get("adservice");
        if (value != null) {
            // Same rule as the two service hosts above: only a present key changes adHost.
            AppState.adHost = "http://" + value;
        }

        // publickey
        value = settings.get("publickey");
        if (value != null) {
            // Stored unchanged as text. When the map is built from rows read by parseCsvLines, a
            // line mentioning publickey is the one kind whose "//" text survives.
            AppState.publicKey = value;
        }

        // selecttextypos
        value = settings.get("selecttextypos");
        if (value != null) {
            // Float.valueOf ignores surrounding whitespace and accepts forms such as "0.4", "-12"
            // or "1e2"; text like "0,4" throws NumberFormatException, which nothing in this method
            // catches.
            AppState.selectTextYPos = Float.valueOf(value);
        }

        // usingselectacardtext
        value = settings.get("usingselectacardtext");
        if (value != null) {
            // Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or "
            // true" with a leading space all give false.
            AppState.usingSelectACardText = Boolean.valueOf(value);
        }

        // reading1
        value = settings.get("reading1");
        if (value != null) {
            // Each readingN flag below follows this rule: a present key overwrites the flag with
            // true or false, an absent key leaves the previous value.
            AppState.reading1Enabled = Boolean.valueOf(value);
        }
        // reading2
        value = settings.get("reading2");
        if (value != null) {
            AppState.reading2Enabled = Boolean.valueOf(value);
        }
        // reading3
        value = settings.get("reading3");
        if (value != null) {
            AppState.reading3Enabled = Boolean.valueOf(value);
        }
        // reading3b
        value = settings.get("reading3b");
        if (value != null) {
            // Letter-suffixed readings are separate keys and separate fields; "reading3b" is not
            // treated as a form of "reading3", and setting one never changes the other.
            AppState.reading3bEnabled = Boolean.valueOf(value);
        }
        // reading4
        value = settings.get("reading4");
        if (value != null) {
            AppState.reading4Enabled = Boolean.valueOf(value);
        }
        // reading4b
        value = settings.get("reading4b");
        if (value != null) {
            AppState.reading4bEnabled = Boolean.valueOf(value);
        }
        // reading4c
        value = settings.get("reading4c");
        if (value != null) {
            // The c variants exist only for readings 4 and 5 in the flag list; each is read on its
            // own key like the others.
            AppState.reading4cEnabled = Boolean.valueOf(value);
        }
        // reading5
        value = settings.get("reading5");
        if (value != null) {
            AppState.reading5Enabled = Boolean.valueOf(value);
        }
        // reading5b
        value = settings.get("reading5b");
        if (value != null) {
            AppState.reading5bEnabled = Boolean.valueOf(value);
        }
        // reading5c
        value = settings.get("reading5c");
        if (value != null) {
            AppState.reading5cEnabled = Boolean.valueOf(value);
        }
        // reading6
        value = settings.get("reading6");
        if (value != null) {
            // Flags are read before titles and selections, but none of the later lookups depend on
            // them: a disabled reading still gets its title and selection text copied.
            AppState.reading6Enabled = Boolean.valueOf(value);
        }
        // reading6b
        value = settings.get("reading6b");
        if (value != null) {
            AppState.reading6bEnabled = Boolean.valueOf(value);
        }
        // reading7
        value = settings.get("reading7");
        if (value != null) {
            AppState.reading7Enabled = Boolean.valueOf(value);
        }
        // reading7b
        value = settings.get("reading7b");
        if (value != null) {
            AppState.reading7bEnabled = Boolean.valueOf(value);
        }
        // reading8
        value = settings.get("reading8");
        if (value != null) {
            AppState.reading8Enabled = Boolean.valueOf(value);
        }
        // reading9
        value = settings.get("reading9");
        if (value != null) {
            AppState.reading9Enabled = Boolean.valueOf(value);
        }
        // reading10
        value = settings.get("reading10");
        if (value != null) {
            // Numbering runs past nine, so "reading10" and "reading1" are distinct keys; exact map
            // lookup means no prefix match can mix them up.
            AppState.reading10Enabled = Boolean.valueOf(value);
        }

        // reading11
        value = settings.get("reading11");
        if (value != null) {
            AppState.reading11Enabled = Boolean.valueOf(value);
        }

        // reading12
        value = settings.get("reading12");
        if (value != null) {
            AppState.reading12Enabled = Boolean.valueOf(value);
        }

        // reading12b
        value = settings.get("reading12b");
        if (value != null) {
            AppState.reading12bEnabled = Boolean.valueOf(value);
        }

        // reading13
        value = settings.get("reading13");
        if (value != null) {
            AppState.reading13Enabled = Boolean.valueOf(value);
        }

        // reading14
        value = settings.get("reading14");
        if (value != null) {
            AppState.reading14Enabled = Boolean.valueOf(value);
        }

        // readingOrder
        value = settings.get("readingorder");
        if (value != null) {
            // Arrays.asList wraps the split array in a fixed-size list, so later code can replace
            // entries but gets UnsupportedOperationException on add or remove. Entries stay as
            // plain text in their written order, e.g. "x|y" gives ["x", "y"]; nothing here checks
            // them against the reading flags.
            AppState.readingOrder = Arrays.asList(value.split("\\|"));
        }

        // reading1Title
        value = settings.get("reading1_title");
        if (value != null) {
            // readingN_title keys fill spreadTitleN fields; the field keeps the letter suffix, so
            // reading3b_title goes to spreadTitle3b.
            AppState.spreadTitle1 = value;
        }
        // reading2Title
        value = settings.get("reading2_title");
        if (value != null) {
            AppState.spreadTitle2 = value;
        }
        // reading3Title
        value = settings.get("reading3_title");
        if (value != null) {
            AppState.spreadTitle3 = value;
        }
        // reading3bTitle
        value = settings.get("reading3b_title");
        if (value != null) {
            // Title keys use an underscore before "title", while flag keys have no suffix at all;
            // mixing the two forms in the map silently misses the lookup.
            AppState.spreadTitle3b = value;
        }
        // reading4Title
        value = settings.get("reading4_title");
        if (value != null) {
            AppState.spreadTitle4 = value;
        }
        // reading4bTitle
        value = settings.get("reading4b_title");
        if (value != null) {
            AppState.spreadTitle4b = value;
        }
        // reading5Title
        value = settings.get("reading5_title");
        if (value != null) {
            AppState.spreadTitle5 = value;
        }
        // reading5bTitle
        value = settings.get("reading5b_title");
        if (value != null) {
            AppState.spreadTitle5b = value;
        }
        // reading5cTitle
        value = settings.get("reading5c_title");
        if (value != null) {
            AppState.spreadTitle5c = value;
        }
        // reading6Title
        value = settings.get("reading6_title");
        if (value != null) {
            AppState.spreadTitle6 = value;
        }
        // reading6bTitle
        value = settings.get("reading6b_title");
        if (value != null) {
            AppState.spreadTitle6b = value;
        }
        // reading7Title
        value = settings.get("reading7_title");
        if (value != null) {
            AppState.spreadTitle7 = value;
        }
        // reading7bTitle
        value = settings.get("reading7b_title");
        if (value != null) {
            AppState.spreadTitle7b = value;
        }
        // reading8Title
        value = settings.get("reading8_title");
        if (value != null) {
            // Titles for readings 8 to 11 and 13 to 14 have no letter variants among these
            // lookups, matching the flags read above.
            AppState.spreadTitle8 = value;
        }
        // reading9Title
        value = settings.get("reading9_title");
        if (value != null) {
            AppState.spreadTitle9 = value;
        }
        // reading10Title
        value = settings.get("reading10_title");
        if (value != null) {
            AppState.spreadTitle10 = value;
        }

        // reading11Title
        value = settings.get("reading11_title");
        if (value != null) {
            AppState.spreadTitle11 = value;
        }

        // reading12Title
        value = settings.get("reading12_title");
        if (value != null) {
            AppState.spreadTitle12 = value;
        }

        // reading12bTitle
        value = settings.get("reading12b_title");
        if (value != null) {
            AppState.spreadTitle12b = value;
        }

        // reading13Title
        value = settings.get("reading13_title");
        if (value != null) {
            AppState.spreadTitle13 = value;
        }

        // reading14Title
        value = settings.get("reading14_title");
        if (value != null) {
            AppState.spreadTitle14 = value;
        }

        // selectACard1Text
        value = settings.get("selectacard1text");
        if (value != null) {
            // selectacardNtext keys fill spreadDescriptionN; the whole key is lowercase, so
            // selectacard3btext goes to spreadDescription3b even though the code comment above it
            // writes a capital B.
            AppState.spreadDescription1 = value;
        }
        // selectACard2Text
        value = settings.get("selectacard2text");
        if (value != null) {
            AppState.spreadDescription2 = value;
        }
        // selectACard3Text
        value = settings.get("selectacard3text");
        if (value != null) {
            AppState.spreadDescription3 = value;
        }
        // selectACard3BText
        value = settings.get("selectacard3btext");
        if (value != null) {
            AppState.spreadDescription3b = value;
        }
        // selectACard4Text
        value = settings.get("selectacard4text");
        if (value != null) {
            // Like the titles, a description is copied whenever its key exists, regardless of the
            // matching reading flag.
            AppState.spreadDescription4 = value;
        }
        // selectACard4BText
        value = settings.get("selectacard4btext");
        if (value != null) {
            AppState.spreadDescription4b = value;
        }
        // selectACard5Text
        value = settings.get("selectacard5text");
        if (value != null) {
            AppState.spreadDescription5 = value;
        }
        // selectACard5BText
        value = settings.get("selectacard5btext");
        if (value != null) {
            AppState.spreadDescription5b = value;
        }
        // selectACard6Text
        value = settings.get("selectacard6text");
        if (value != null) {
            AppState.spreadDescription6 = value;
        }
        // selectACard6BText
        value = settings.get("selectacard6btext");
        if (value != null) {
            AppState.spreadDescription6b = value;
        }
        // selectACard7Text
        value = settings.get("selectacard7text");
        if (value != null) {
            AppState.spreadDescription7 = value;
        }
        // selectACard7BText
        value = settings.get("selectacard7btext");
        if (value != null) {
            AppState.spreadDescription7b = value;
        }
        // selectACard8Text
        value = settings.get("selectacard8text");
        if (value != null) {
            AppState.spreadDescription8 = value;
        }
        // selectACard9Text
        value = settings.get("selectacard9text");
        if (value != null) {
            AppState.spreadDescription9 = value;
        }
        // selectACard10Text
        value = settings.get("selectacard10text");
        if (value != null) {
            AppState.spreadDescription10 = value;
        }
        // selectACard11Text
        value = settings.get("selectacard11text");
        if (value != null) {
            AppState.spreadDescription11 = value;
        }
        // selectACard12Text
        value = settings.get("selectacard12text");
        if (value != null) {
            AppState.spreadDescription12 = value;
        }
        // selectACard12BText
        value = settings.get("selectacard12btext");
        if (value != null) {
            AppState.spreadDescription12b = value;
        }
        // selectACard13Text
        value = settings.get("selectacard13text");
        if (value != null) {
            AppState.spreadDescription13 = value;
        }
        // selectACard14Text
        value = settings.get("selectacard14text");
        if (value != null) {
            AppState.spreadDescription14 = value;
        }

        // reading1_selection1
        value = settings.get("reading1_selection1");
        if (value != null) {
            // The single reading1 selection goes to yourCardTitle rather than a reading1Selection1
            // field. Apart from this key and reading12's month labels, every selection key maps to
            // a readingNSelectionM field with the same numbers.
            AppState.yourCardTitle = value;
        }

        // reading2_selection1
        value = settings.get("reading2_selection1");
        if (value != null) {
            // Reading N reads selections 1 to N here, suffixed variants included: reading2 reads
            // two, reading7b reads seven, reading14 reads fourteen. A selection key beyond that
            // count has no lookup and is ignored.
            AppState.reading2Selection1 = value;
        }

        // reading2_selection2
        value = settings.get("reading2_selection2");
        if (value != null) {
            AppState.reading2Selection2 = value;
        }

        // reading3_selection1
        value = settings.get("reading3_selection1");
        if (value != null) {
            AppState.reading3Selection1 = value;
        }

        // reading3_selection2
        value = settings.get("reading3_selection2");
        if (value != null) {
            AppState.reading3Selection2 = value;
        }

        // reading3_selection3
        value = settings.get("reading3_selection3");
        if (value != null) {
            AppState.reading3Selection3 = value;
        }

        // reading3b_selection1
        value = settings.get("reading3b_selection1");
        if (value != null) {
            // The b selections fill their own fields, so reading3b_selection1 never changes
            // reading3Selection1.
            AppState.reading3bSelection1 = value;
        }

        // reading3b_selection2
        value = settings.get("reading3b_selection2");
        if (value != null) {
            AppState.reading3bSelection2 = value;
        }

        // reading3b_selection3
        value = settings.get("reading3b_selection3");
        if (value != null) {
            AppState.reading3bSelection3 = value;
        }

        // reading4_selection1
        value = settings.get("reading4_selection1");
        if (value != null) {
            AppState.reading4Selection1 = value;
        }

        // reading4_selection2
        value = settings.get("reading4_selection2");
        if (value != null) {
            AppState.reading4Selection2 = value;
        }

        // reading4_selection3
        value = settings.get("reading4_selection3");
        if (value != null) {
            AppState.reading4Selection3 = value;
        }

        // reading4_selection4
        value = settings.get("reading4_selection4");
        if (value != null) {
            AppState.reading4Selection4 = value;
        }

        // reading4b_selection1
        value = settings.get("reading4b_selection1");
        if (value != null) {
            AppState.reading4bSelection1 = value;
        }

        // reading4b_selection2
        value = settings.get("reading4b_selection2");
        if (value != null) {
            AppState.reading4bSelection2 = value;
        }

        // reading4b_selection3
        value = settings.get("reading4b_selection3");
        if (value != null) {
            AppState.reading4bSelection3 = value;
        }

        // reading4b_selection4
        value = settings.get("reading4b_selection4");
        if (value != null) {
            AppState.reading4bSelection4 = value;
        }

        // reading4c_selection1
        value = settings.get("reading4c_selection1");
        if (value != null) {
            // reading4c has four selections, the same count as reading4 and reading4b.
            AppState.reading4cSelection1 = value;
        }

        // reading4c_selection2
        value = settings.get("reading4c_selection2");
        if (value != null) {
            AppState.reading4cSelection2 = value;
        }

        // reading4c_selection3
        value = settings.get("reading4c_selection3");
        if (value != null) {
            AppState.reading4cSelection3 = value;
        }

        // reading4c_selection4
        value = settings.get("reading4c_selection4");
        if (value != null) {
            AppState.reading4cSelection4 = value;
        }

        // reading5_selection1
        value = settings.get("reading5_selection1");
        if (value != null) {
            AppState.reading5Selection1 = value;
        }

        // reading5_selection2
        value = settings.get("reading5_selection2");
        if (value != null) {
            AppState.reading5Selection2 = value;
        }

        // reading5_selection3
        value = settings.get("reading5_selection3");
        if (value != null) {
            AppState.reading5Selection3 = value;
        }

        // reading5_selection4
        value = settings.get("reading5_selection4");
        if (value != null) {
            AppState.reading5Selection4 = value;
        }

        // reading5_selection5
        value = settings.get("reading5_selection5");
        if (value != null) {
            AppState.reading5Selection5 = value;
        }

        // reading5b_selection1
        value = settings.get("reading5b_selection1");
        if (value != null) {
            AppState.reading5bSelection1 = value;
        }

        // reading5b_selection2
        value = settings.get("reading5b_selection2");
        if (value != null) {
            AppState.reading5bSelection2 = value;
        }

        // reading5b_selection3
        value = settings.get("reading5b_selection3");
        if (value != null) {
            AppState.reading5bSelection3 = value;
        }

        // reading5b_selection4
        value = settings.get("reading5b_selection4");
        if (value != null) {
            AppState.reading5bSelection4 = value;
        }

        // reading5b_selection5
        value = settings.get("reading5b_selection5");
        if (value != null) {
            AppState.reading5bSelection5 = value;
        }

        // reading5c_selection1
        value = settings.get("reading5c_selection1");
        if (value != null) {
            // The five reading5c selections follow the same pattern as reading5 and reading5b.
            AppState.reading5cSelection1 = value;
        }

        // reading5c_selection2
        value = settings.get("reading5c_selection2");
        if (value != null) {
            AppState.reading5cSelection2 = value;
        }

        // reading5c_selection3
        value = settings.get("reading5c_selection3");
        if (value != null) {
            AppState.reading5cSelection3 = value;
        }

        // reading5c_selection4
        value = settings.get("reading5c_selection4");
        if (value != null) {
            AppState.reading5cSelection4 = value;
        }

        // reading5c_selection5
        value = settings.get("reading5c_selection5");
        if (value != null) {
            AppState.reading5cSelection5 = value;
        }

        // reading6_selection1
        value = settings.get("reading6_selection1");
        if (value != null) {
            AppState.reading6Selection1 = value;
        }

        // reading6_selection2
        value = settings.get("reading6_selection2");
        if (value != null) {
            AppState.reading6Selection2 = value;
        }

        // reading6_selection3
        value = settings.get("reading6_selection3");
        if (value != null) {
            AppState.reading6Selection3 = value;
        }

        // reading6_selection4
        value = settings.get("reading6_selection4");
        if (value != null) {
            AppState.reading6Selection4 = value;
        }

        // reading6_selection5
        value = settings.get("reading6_selection5");
        if (value != null) {
            AppState.reading6Selection5 = value;
        }

        // reading6_selection6
        value = settings.get("reading6_selection6");
        if (value != null) {
            AppState.reading6Selection6 = value;
        }

        // reading6b_selection1
        value = settings.get("reading6b_selection1");
        if (value != null) {
            AppState.reading6bSelection1 = value;
        }

        // reading6b_selection2
        value = settings.get("reading6b_selection2");
        if (value != null) {
            AppState.reading6bSelection2 = value;
        }

        // reading6b_selection3
        value = settings.get("reading6b_selection3");
        if (value != null) {
            AppState.reading6bSelection3 = value;
        }

        // reading6b_selection4
        value = settings.get("reading6b_selection4");
        if (value != null) {
            AppState.reading6bSelection4 = value;
        }

        // reading6b_selection5
        value = settings.get("reading6b_selection5");
        if (value != null) {
            AppState.reading6bSelection5 = value;
        }

        // reading6b_selection6
        value = settings.get("reading6b_selection6");
        if (value != null) {
            AppState.reading6bSelection6 = value;
        }

        // reading7_selection1
        value = settings.get("reading7_selection1");
        if (value != null) {
            // Seven selections for reading7; reading7b below repeats them on its own keys and
            // fields.
            AppState.reading7Selection1 = value;
        }

        // reading7_selection2
        value = settings.get("reading7_selection2");
        if (value != null) {
            AppState.reading7Selection2 = value;
        }

        // reading7_selection3
        value = settings.get("reading7_selection3");
        if (value != null) {
            AppState.reading7Selection3 = value;
        }

        // reading7_selection4
        value = settings.get("reading7_selection4");
        if (value != null) {
            AppState.reading7Selection4 = value;
        }

        // reading7_selection5
        value = settings.get("reading7_selection5");
        if (value != null) {
            AppState.reading7Selection5 = value;
        }

        // reading7_selection6
        value = settings.get("reading7_selection6");
        if (value != null) {
            AppState.reading7Selection6 = value;
        }

        // reading7_selection7
        value = settings.get("reading7_selection7");
        if (value != null) {
            AppState.reading7Selection7 = value;
        }

        // reading7b_selection1
        value = settings.get("reading7b_selection1");
        if (value != null) {
            AppState.reading7bSelection1 = value;
        }

        // reading7b_selection2
        value = settings.get("reading7b_selection2");
        if (value != null) {
            AppState.reading7bSelection2 = value;
        }

        // reading7b_selection3
        value = settings.get("reading7b_selection3");
        if (value != null) {
            AppState.reading7bSelection3 = value;
        }

        // reading7b_selection4
        value = settings.get("reading7b_selection4");
        if (value != null) {
            AppState.reading7bSelection4 = value;
        }

        // reading7b_selection5
        value = settings.get("reading7b_selection5");
        if (value != null) {
            AppState.reading7bSelection5 = value;
        }

        // reading7b_selection6
        value = settings.get("reading7b_selection6");
        if (value != null) {
            AppState.reading7bSelection6 = value;
        }

        // reading7b_selection7
        value = settings.get("reading7b_selection7");
        if (value != null) {
            AppState.reading7bSelection7 = value;
        }

        // reading8_selection1
        value = settings.get("reading8_selection1");
        if (value != null) {
            AppState.reading8Selection1 = value;
        }

        // reading8_selection2
        value = settings.get("reading8_selection2");
        if (value != null) {
            AppState.reading8Selection2 = value;
        }

        // reading8_selection3
        value = settings.get("reading8_selection3");
        if (value != null) {
            AppState.reading8Selection3 = value;
        }

        // reading8_selection4
        value = settings.get("reading8_selection4");
        if (value != null) {
            AppState.reading8Selection4 = value;
        }

        // reading8_selection5
        value = settings.get("reading8_selection5");
        if (value != null) {
            AppState.reading8Selection5 = value;
        }

        // reading8_selection6
        value = settings.get("reading8_selection6");
        if (value != null) {
            AppState.reading8Selection6 = value;
        }

        // reading8_selection7
        value = settings.get("reading8_selection7");
        if (value != null) {
            AppState.reading8Selection7 = value;
        }

        // reading8_selection8
        value = settings.get("reading8_selection8");
        if (value != null) {
            AppState.reading8Selection8 = value;
        }

        // reading9_selection1
        value = settings.get("reading9_selection1");
        if (value != null) {
            // Selection numbers past nine, such as reading9_selection9 here and
            // reading10_selection10 next, are full separate keys; no lookup builds names from a
            // counter, so each must be spelled out.
            AppState.reading9Selection1 = value;
        }

        // reading9_selection2
        value = settings.get("reading9_selection2");
        if (value != null) {
            AppState.reading9Selection2 = value;
        }

        // reading9_selection3
        value = settings.get("reading9_selection3");
        if (value != null) {
            AppState.reading9Selection3 = value;
        }

        // reading9_selection4
        value = settings.get("reading9_selection4");
        if (value != null) {
            AppState.reading9Selection4 = value;
        }

        // reading9_selection5
        value = settings.get("reading9_selection5");
        if (value != null) {
            AppState.reading9Selection5 = value;
        }

        // reading9_selection6
        value = settings.get("reading9_selection6");
        if (value != null) {
            AppState.reading9Selection6 = value;
        }

        // reading9_selection7
        value = settings.get("reading9_selection7");
        if (value != null) {
            AppState.reading9Selection7 = value;
        }

        // reading9_selection8
        value = settings.get("reading9_selection8");
        if (value != null) {
            AppState.reading9Selection8 = value;
        }

        // reading9_selection9
        value = settings.get("reading9_selection9");
        if (value != null) {
            AppState.reading9Selection9 = value;
        }

        // reading10_selection1
        value = settings.get("reading10_selection1");
        if (value != null) {
            AppState.reading10Selection1 = value;
        }

        // reading10_selection2
        value = settings.get("reading10_selection2");
        if (value != null) {
            AppState.reading10Selection2 = value;
        }

        // reading10_selection3
        value = settings.get("reading10_selection3");
        if (value != null) {
            AppState.reading10Selection3 = value;
        }

        // reading10_selection4
        value = settings.get("reading10_selection4");
        if (value != null) {
            AppState.reading10Selection4 = value;
        }

        // reading10_selection5
        value = settings.get("reading10_selection5");
        if (value != null) {
            AppState.reading10Selection5 = value;
        }

        // reading10_selection6
        value = settings.get("reading10_selection6");
        if (value != null) {
            AppState.reading10Selection6 = value;
        }

        // reading10_selection7
        value = settings.get("reading10_selection7");
        if (value != null) {
            AppState.reading10Selection7 = value;
        }
        // reading10_selection8
        value = settings.get("reading10_selection8");
        if (value != null) {
            AppState.reading10Selection8 = value;
        }

        // reading10_selection9
        value = settings.get("reading10_selection9");
        if (value != null) {
            AppState.reading10Selection9 = value;
        }

        // reading10_selection10
        value = settings.get("reading10_selection10");
        if (value != null) {
            AppState.reading10Selection10 = value;
        }

        // reading11_selection1
        value = settings.get("reading11_selection1");
        if (value != null) {
            // Eleven reading11 selections, each copied on its own key.
            AppState.reading11Selection1 = value;
        }

        // reading11_selection2
        value = settings.get("reading11_selection2");
        if (value != null) {
            AppState.reading11Selection2 = value;
        }

        // reading11_selection3
        value = settings.get("reading11_selection3");
        if (value != null) {
            AppState.reading11Selection3 = value;
        }

        // reading11_selection4
        value = settings.get("reading11_selection4");
        if (value != null) {
            AppState.reading11Selection4 = value;
        }

        // reading11_selection5
        value = settings.get("reading11_selection5");
        if (value != null) {
            AppState.reading11Selection5 = value;
        }

        // reading11_selection6
        value = settings.get("reading11_selection6");
        if (value != null) {
            AppState.reading11Selection6 = value;
        }

        // reading11_selection7
        value = settings.get("reading11_selection7");
        if (value != null) {
            AppState.reading11Selection7 = value;
        }

        // reading11_selection8
        value = settings.get("reading11_selection8");
        if (value != null) {
            AppState.reading11Selection8 = value;
        }

        // reading11_selection9
        value = settings.get("reading11_selection9");
        if (value != null) {
            AppState.reading11Selection9 = value;
        }

        // reading11_selection10
        value = settings.get("reading11_selection10");
        if (value != null) {
            AppState.reading11Selection10 = value;
        }

        // reading11_selection11
        value = settings.get("reading11_selection11");
        if (value != null) {
            AppState.reading11Selection11 = value;
        }

        // reading12_selection1
        value = settings.get("reading12_selection1");
        if (value != null) {
            // reading12 selections 1 to 12 map in order onto januaryLabel through decemberLabel.
            // For example, selection10 sets octoberLabel.
            AppState.januaryLabel = value;
        }

        // reading12_selection2
        value = settings.get("reading12_selection2");
        if (value != null) {
            AppState.februaryLabel = value;
        }

        // reading12_selection3
        value = settings.get("reading12_selection3");
        if (value != null) {
            AppState.marchLabel = value;
        }

        // reading12_selection4
        value = settings.get("reading12_selection4");
        if (value != null) {
            AppState.aprilLabel = value;
        }

        // reading12_selection5
        value = settings.get("reading12_selection5");
        if (value != null) {
            AppState.mayLabel = value;
        }

        // reading12_selection6
        value = settings.get("reading12_selection6");
        if (value != null) {
            AppState.juneLabel = value;
        }

        // reading12_selection7
        value = settings.get("reading12_selection7");
        if (value != null) {
            AppState.julyLabel = value;
        }

        // reading12_selection8
        value = settings.get("reading12_selection8");
        if (value != null) {
            AppState.augustLabel = value;
        }

        // reading12_selection9
        value = settings.get("reading12_selection9");
        if (value != null) {
            AppState.septemberLabel = value;
        }

        // reading12_selection10
        value = settings.get("reading12_selection10");
        if (value != null) {
            AppState.octoberLabel = value;
        }

        // reading12_selection11
        value = settings.get("reading12_selection11");
        if (value != null) {
            AppState.novemberLabel = value;
        }

        // reading12_selection12
        value = settings.get("reading12_selection12");
        if (value != null) {
            AppState.decemberLabel = value;
        }

        // reading12b_selection1
        value = settings.get("reading12b_selection1");
        // The b variant of reading12 also has twelve selections but stores them in
        // reading12bSelectionM fields, not in the month labels.
        if (value != null) {
            AppState.reading12bSelection1 = value;
        }

        // reading12b_selection2
        value = settings.get("reading12b_selection2");
        if (value != null) {
            AppState.reading12bSelection2 = value;
        }

        // reading12b_selection3
        value = settings.get("reading12b_selection3");
        if (value != null) {
            AppState.reading12bSelection3 = value;
        }

        // reading12b_selection4
        value = settings.get("reading12b_selection4");
        if (value != null) {
            AppState.reading12bSelection4 = value;
        }

        // reading12b_selection5
        value = settings.get("reading12b_selection5");
        if (value != null) {
            AppState.reading12bSelection5 = value;
        }

        // reading12b_selection6
        value = settings.get("reading12b_selection6");
        if (value != null) {
            AppState.reading12bSelection6 = value;
        }

        // reading12b_selection7
        value = settings.get("reading12b_selection7");
        if (value != null) {
            AppState.reading12bSelection7 = value;
        }
        // reading12b_selection8
        value = settings.get("reading12b_selection8");
        if (value != null) {
            AppState.reading12bSelection8 = value;
        }

        // reading12b_selection9
        value = settings.get("reading12b_selection9");
        if (value != null) {
            AppState.reading12bSelection9 = value;
        }

        // reading12b_selection10
        value = settings.get("reading12b_selection10");
        if (value != null) {
            AppState.reading12bSelection10 = value;
        }

        // reading12b_selection11
        value = settings.get("reading12b_selection11");
        if (value != null) {
            AppState.reading12bSelection11 = value;
        }

        // reading12b_selection12
        value = settings.get("reading12b_selection12");
        if (value != null) {
            AppState.reading12bSelection12 = value;
        }

        // reading13_selection1
        value = settings.get("reading13_selection1");
        if (value != null) {
            // reading13 has thirteen selections, read one by one in the same way.
            AppState.reading13Selection1 = value;
        }

        // reading13_selection2
        value = settings.get("reading13_selection2");
        if (value != null) {
            AppState.reading13Selection2 = value;
        }

        // reading13_selection3
        value = settings.get("reading13_selection3");
        if (value != null) {
            AppState.reading13Selection3 = value;
        }

        // reading13_selection4
        value = settings.get("reading13_selection4");
        if (value != null) {
            AppState.reading13Selection4 = value;
        }

        // reading13_selection5
        value = settings.get("reading13_selection5");
        if (value != null) {
            AppState.reading13Selection5 = value;
        }

        // reading13_selection6
        value = settings.get("reading13_selection6");
        if (value != null) {
            AppState.reading13Selection6 = value;
        }

        // reading13_selection7
        value = settings.get("reading13_selection7");
        if (value != null) {
            AppState.reading13Selection7 = value;
        }
        // reading13_selection8
        value = settings.get("reading13_selection8");
        if (value != null) {
            AppState.reading13Selection8 = value;
        }
        // reading13_selection9
        value = settings.get("reading13_selection9");
        if (value != null) {
            AppState.reading13Selection9 = value;
        }
        // reading13_selection10
        value = settings.get("reading13_selection10");
        if (value != null) {
            AppState.reading13Selection10 = value;
        }
        // reading13_selection11
        value = settings.get("reading13_selection11");
        if (value != null) {
            AppState.reading13Selection11 = value;
        }
        // reading13_selection12
        value = settings.get("reading13_selection12");
        if (value != null) {
            AppState.reading13Selection12 = value;
        }

        // reading13_selection13
        value = settings.get("reading13_selection13");
        if (value != null) {
            AppState.reading13Selection13 = value;
        }

        // reading14_selection1
        value = settings.get("reading14_selection1");
        if (value != null) {
            // reading14 carries fourteen selections, the longest list in this method.
            AppState.reading14Selection1 = value;
        }
        // reading14_selection2
        value = settings.get("reading14_selection2");
        if (value != null) {
            AppState.reading14Selection2 = value;
        }
        // reading14_selection3
        value = settings.get("reading14_selection3");
        if (value != null) {
            AppState.reading14Selection3 = value;
        }
        // reading14_selection4
        value = settings.get("reading14_selection4");
        if (value != null) {
            AppState.reading14Selection4 = value;
        }
        // reading14_selection5
        value = settings.get("reading14_selection5");
        if (value != null) {
            AppState.reading14Selection5 = value;
        }
        // reading14_selection6
        value = settings.get("reading14_selection6");
        if (value != null) {
            AppState.reading14Selection6 = value;
        }
        // reading14_selection7
        value = settings.get("reading14_selection7");
        if (value != null) {
            AppState.reading14Selection7 = value;
        }
        // reading14_selection8
        value = settings.get("reading14_selection8");
        if (value != null) {
            AppState.reading14Selection8 = value;
        }
        // reading14_selection9
        value = settings.get("reading14_selection9");
        if (value != null) {
            AppState.reading14Selection9 = value;
        }
        // reading14_selection10
        value = settings.get("reading14_selection10");
        if (value != null) {
            AppState.reading14Selection10 = value;
        }
        // reading14_selection11
        value = settings.get("reading14_selection11");
        if (value != null) {
            AppState.reading14Selection11 = value;
        }
        // reading14_selection12
        value = settings.get("reading14_selection12");
        if (value != null) {
            AppState.reading14Selection12 = value;
        }

        value = settings.get("reading14_selection13");
        if (value != null) {
            AppState.reading14Selection13 = value;
        }

        // reading14_selection14
        value = settings.get("reading14_selection14");
        if (value != null) {
            AppState.reading14Selection14 = value;
        }

        // numTotalCards
        value = settings.get("numtotalcards");
        if (value != null) {
            // Integer.valueOf rejects decimals and whitespace, so "10.0" or " 10" throws
            // NumberFormatException and halts every assignment after this one.
            AppState.totalCards = Integer.valueOf(value);
        }

        // moreInfoButtonCount
        value = settings.get("nummoreinfobuttons");
        if (value != null) {
            // The nummoreinfobuttons key fills buttonCount, whose name does not follow the key.
            AppState.buttonCount = Integer.valueOf(value);
        }

        // mainMenuButtonVOffset
        value = settings.get("mainmenubuttonvoffset");
        if (value != null) {
            // Stored raw here. applyLayoutSettings reads the same key again and multiplies it by
            // heightFactor, so if that method ran first, this line puts the unscaled value back.
            AppState.mainMenuButtonVOffset = Float.valueOf(value);
        }

        // mainMenuButtonHOffset
        value = settings.get("mainmenubuttonhoffset");
        if (value != null) {
            // Same overlap as the vertical offset: applyLayoutSettings re-reads this key and
            // scales it by widthFactor.
            AppState.mainMenuButtonHOffset = Float.valueOf(value);
        }

        // mainMenuButtonsOffsetFactor
        value = settings.get("mainmenubuttonsoffsetfactor");
        if (value != null) {
            // Stored as given; neither method in this class multiplies this factor.
            AppState.mainMenuButtonsOffsetFactor = Float.valueOf(value);
        }

        // moreInfoButtonTightenFactor
        value = settings.get("moreinfobuttontightenfactor");
        if (value != null) {
            // Stored as given and not scaled anywhere in this class.
            AppState.moreInfoButtonTightenFactor = Float.valueOf(value);
        }

        // moreInfoButtonsOffset
        value = settings.get("moreinfobuttonsoffset");
        if (value != null) {
            // Stored raw. applyLayoutSettings multiplies moreInfoButtonsOffset by heightFactor
            // without reading this key, so the scaled result depends on the value set here.
            AppState.moreInfoButtonsOffset = Float.valueOf(value);
        }

        // infoZoomClipHeight
        value = settings.get("infozoomclipheight");
        if (value != null) {
            // The zoom clip values here are stored as read; unlike the clip values in
            // applyLayoutSettings, nothing in this class scales them.
            AppState.infoZoomClipHeight = Float.valueOf(value);
        }

        // infoZoomClipTop
        value = settings.get("infozoomcliptop");
        if (value != null) {
            AppState.infoZoomClipTop = Float.valueOf(value);
        }

        // infoZoomWidthScaleFactor
        value = settings.get("infozoomwidthscalefactor");
        if (value != null) {
            AppState.infoZoomWidthScaleFactor = Float.valueOf(value);
        }

        // readingZoomClipHeight
        value = settings.get("readingzoomclipheight");
        if (value != null) {
            // Same as the info zoom values: stored as read, with no factor applied.
            AppState.readingZoomClipHeight = Float.valueOf(value);
        }

        // readingZoomClipTop
        value = settings.get("readingzoomcliptop");
        if (value != null) {
            AppState.readingZoomClipTop = Float.valueOf(value);
        }

        // readingZoomWidthScaleFactor
        value = settings.get("readingzoomwidthscalefactor");
        if (value != null) {
            AppState.readingZoomWidthScaleFactor = Float.valueOf(value);
        }

        // setAlly
        value = settings.get("usesetally");
        if (value != null) {
            // Last assignment in the method, so any NumberFormatException from an earlier numeric
            // key leaves this flag at its previous value.
            AppState.useSetAlly = Boolean.valueOf(value);
        }
    }

    /**
     * Reads layout values and converts them to screen units. Most values are multiplied by
     * widthFactor or heightFactor. Clip tops scale by baseHeight / 900, and list side margins by
     * baseWidth / 600. AppState.baseWidth, baseHeight, touchOffsetY and cardTexture must be set
     * before this is called. Every scaling step runs even when its key is absent. It then
     * multiplies whatever the field already holds, so calling this twice without a key scales that
     * field twice.
     */
    public static void applyLayoutSettings(HashMap<String, String> settings, float widthFactor, float heightFactor) {
        // Each block below first reads its key, if present, and then scales the field every time.
        // The read has to come first; if the order were swapped, a new value would be stored raw
        // and an old one scaled.
        String value = settings.get("smallcardpos");
        if (value != null) {
            AppState.smallCardPos = Float.valueOf(value);
        }
        // Example: smallcardpos 100 with heightFactor 1.5 gives 150.
        AppState.smallCardPos *= heightFactor;

        // smallCardScale
        value = settings.get("smallcardscale");
        // smallCardScale is stored as given and never multiplied.
        if (value != null) {
            AppState.smallCardScale = Float.valueOf(value);
        }
        // The small card size comes from baseWidth alone and ignores smallcardscale: baseWidth 600
        // gives a width of 225 and a height of 225 × 1.505 ≈ 338.6.
        AppState.smallCardWidth = AppState.baseWidth * 0.375f;
        AppState.smallCardHeight = AppState.smallCardWidth * 1.505f;
        // The first element is reset to -1 on every call. cardTexture must already hold at least one
        // element, or this throws ArrayIndexOutOfBoundsException.
        AppState.cardTexture[0] = -1;

        //cardNameOffset
        value = settings.get("cardnameoffset");
        if (value != null) {
            AppState.cardNameOffset = Float.valueOf(value);
        }
        // Scaled before cardNameLabel is built below, so the label takes the screen value; scaling
        // after the label code would leave the label at the unscaled offset.
        AppState.cardNameOffset *= widthFactor;

        // cardNameScaleFactor
        float cardNameScaleFactor = 1.0f;
        // A local with default 1.0, so without the key the label spans the full baseWidth; the
        // factor sizes the label and is not kept in AppState.
        value = settings.get("cardnamescalefactor");
        if (value != null) {
            cardNameScaleFactor = Float.valueOf(value);
        }

        // A new square Quad replaces any previous cardNameLabel on each call. For example, baseWidth
        // 600 with factor 0.5 gives 300 by 300.
        AppState.cardNameLabel = new Quad(AppState.baseWidth * cardNameScaleFactor, AppState.baseWidth * cardNameScaleFactor);
        AppState.cardNameLabel.positionY = AppState.cardNameOffset;
        // These fields are set on the new Quad each call, because nothing from the replaced object
        // carries over.
        AppState.cardNameLabel.alpha = 0;
        AppState.cardNameLabel.reuseTexture = true;

        value = settings.get("buttonsize");
        if (value != null) {
            AppState.buttonSize = Float.valueOf(value);
        }
        // Example: buttonsize 80 with widthFactor 0.75 gives 60.
        AppState.buttonSize *= widthFactor;

        value = settings.get("mainmenubuttonhoffset");
        if (value != null) {
            AppState.mainMenuButtonHOffset = Float.valueOf(value);
        }
        // The same key applySettings reads; here it is re-read and scaled, so when the key is
        // present the final value is the setting × widthFactor no matter what applySettings
        // stored.
        AppState.mainMenuButtonHOffset *= widthFactor;

        // mainMenuButtonVOffset
        value = settings.get("mainmenubuttonvoffset");
        if (value != null) {
            AppState.mainMenuButtonVOffset = Float.valueOf(value);
        }
        // Vertical offsets use heightFactor, horizontal ones widthFactor; this pair is the
        // main-menu counterpart of the two above.
        AppState.mainMenuButtonVOffset *= heightFactor;

        // readingClipTop;
        value = settings.get("readingcliptop");
        if (value != null) {
            // Clip values go through Integer.valueOf, so they must be whole numbers; "90.5" throws
            // NumberFormatException.
            AppState.readingClipTop = Integer.valueOf(value);
        }

        // readingClipHeight;
        value = settings.get("readingclipheight");
        if (value != null) {
            AppState.readingClipHeight = Integer.valueOf(value);
        }

        // The float cast makes the product and division run in floating point before the int cast
        // truncates. Example: top 90 with baseHeight 1200 gives 120; top 100 with baseHeight 1000
        // gives 111.1, stored as 111.
        AppState.readingClipTop = (int) ((float) AppState.readingClipTop * AppState.baseHeight / 900);
        // Height uses heightFactor, not baseHeight / 900, so top and height scale alike only when
        // the two ratios are equal. Example: height 300 at 1.5 gives 450.
        AppState.readingClipHeight = (int) (AppState.readingClipHeight * heightFactor);

        // moreInfoSubClipTop
        value = settings.get("moreinfosubcliptop");
        if (value != null) {
            AppState.moreInfoSubClipTop = Integer.valueOf(value);
        }

        // moreInfoSubClipHeight
        value = settings.get("moreinfosubclipheight");
        if (value != null) {
            AppState.moreInfoSubClipHeight = Integer.valueOf(value);
        }

        // The sub-clip follows the same two rules as the reading clip: top by baseHeight / 900,
        // height by heightFactor.
        AppState.moreInfoSubClipTop = (int) ((float) AppState.moreInfoSubClipTop * AppState.baseHeight / 900);
        AppState.moreInfoSubClipHeight = (int) (AppState.moreInfoSubClipHeight * heightFactor);

        // instructionsClipTop
        value = settings.get("instructionscliptop");
        if (value != null) {
            AppState.instructionsClipTop = Integer.valueOf(value);
        }

        // instructionsClipHeight
        value = settings.get("instructionsclipheight");
        if (value != null) {
            AppState.instructionsClipHeight = Integer.valueOf(value);
        }

        AppState.instructionsClipTop = (int) ((float) AppState.instructionsClipTop * AppState.baseHeight / 900);
        AppState.instructionsClipHeight = (int) (AppState.instructionsClipHeight * heightFactor);

        // introductionClipTop
        value = settings.get("introductioncliptop");
        if (value != null) {
            AppState.introductionClipTop = Integer.valueOf(value);
        }

        // introductionClipHeight
        value = settings.get("introductionclipheight");
        if (value != null) {
            AppState.introductionClipHeight = Integer.valueOf(value);
        }

        AppState.introductionClipTop = (int) ((float) AppState.introductionClipTop * AppState.baseHeight / 900);
        AppState.introductionClipHeight = (int) (AppState.introductionClipHeight * heightFactor);

        // aboutAuthorClipTop
        value = settings.get("aboutauthorcliptop");
        if (value != null) {
            AppState.aboutAuthorClipTop = Integer.valueOf(value);
        }

        // aboutAuthorClipHeight
        value = settings.get("aboutauthorclipheight");
        if (value != null) {
            AppState.aboutAuthorClipHeight = Integer.valueOf(value);
        }

        // aboutAuthorButtonOffset
        value = settings.get("aboutauthorbuttonoffset");
        if (value != null) {
            AppState.aboutAuthorButtonOffset = Integer.valueOf(value);
        }

        AppState.aboutAuthorClipTop = (int) ((float) AppState.aboutAuthorClipTop * AppState.baseHeight / 900);
        AppState.aboutAuthorClipHeight = (int) (AppState.aboutAuthorClipHeight * heightFactor);
        // The button offset is an int scaled by heightFactor and truncated: 25 × 1.5 = 37.5
        // becomes 37.
        AppState.aboutAuthorButtonOffset = (int) (AppState.aboutAuthorButtonOffset * heightFactor);

        // aboutCompanyClipTop
        value = settings.get("aboutomcliptop");
        // The company clip fields read keys that begin with "aboutom", not with the field name, so
        // renaming a field doesn't rename its key.
        if (value != null) {
            AppState.aboutCompanyClipTop = Integer.valueOf(value);
        }

        // aboutCompanyClipHeight
        value = settings.get("aboutomclipheight");
        if (value != null) {
            AppState.aboutCompanyClipHeight = Integer.valueOf(value);
        }

        AppState.aboutCompanyClipTop = (int) ((float) AppState.aboutCompanyClipTop * AppState.baseHeight / 900);
        AppState.aboutCompanyClipHeight = (int) (AppState.aboutCompanyClipHeight * heightFactor);

        // aboutPublisherClipTop
        value = settings.get("abouthayhousecliptop");
        // These publisher fields also read keys that don't follow the field names; keep the key
        // text unchanged when editing the fields.
        if (value != null) {
            AppState.aboutPublisherClipTop = Integer.valueOf(value);
        }

        // aboutPublisherClipHeight
        value = settings.get("abouthayhouseclipheight");
        if (value != null) {
            AppState.aboutPublisherClipHeight = Integer.valueOf(value);
        }

        AppState.aboutPublisherClipTop = (int) ((float) AppState.aboutPublisherClipTop * AppState.baseHeight / 900);
        AppState.aboutPublisherClipHeight = (int) (AppState.aboutPublisherClipHeight * heightFactor);

        // copyrightClipTop
        value = settings.get("copyrightcliptop");
        if (value != null) {
            AppState.copyrightClipTop = Integer.valueOf(value);
        }

        // copyrightClipHeight
        value = settings.get("copyrightclipheight");
        if (value != null) {
            AppState.copyrightClipHeight = Integer.valueOf(value);
        }

        AppState.copyrightClipTop = (int) ((float) AppState.copyrightClipTop * AppState.baseHeight / 900);
        AppState.copyrightClipHeight = (int) (AppState.copyrightClipHeight * heightFactor);

        // excludeBtnGoForward1
        value = settings.get("excludebtngoforward1");
        if (value != null) {
            // A plain flag, read with the usual Boolean.valueOf rule and never scaled.
            AppState.excludeBtnGoForward1 = Boolean.valueOf(value);
        }

        // beginScreenButtonWidth
        value = settings.get("beginscreenbuttonwidth");
        if (value != null) {
            AppState.beginScreenButtonWidth = Float.valueOf(value);
        }
        // The begin-screen width is a float scaled by widthFactor, while the offset and clip
        // height that follow are ints scaled by heightFactor.
        AppState.beginScreenButtonWidth *= widthFactor;

        // beginScreenButtonOffset
        value = settings.get("beginscreenbuttonoffset");
        if (value != null) {
            AppState.beginScreenButtonOffset = Integer.valueOf(value);
        }
        // The int cast truncates toward zero, so a negative offset rounds up: -25 × 1.5 = -37.5
        // gives -37.
        AppState.beginScreenButtonOffset = (int) (AppState.beginScreenButtonOffset * heightFactor);

        // beginScreenClipHeight
        value = settings.get("beginscreenclipheight");
        if (value != null) {
            AppState.beginScreenClipHeight = Integer.valueOf(value);
        }
        AppState.beginScreenClipHeight = (int) (AppState.beginScreenClipHeight * heightFactor);

        value = settings.get("readinglistbuttonoffset");
        if (value != null) {
            AppState.readingListButtonOffset = Integer.valueOf(value);
        }
        // Reading-list offset and clip height use the same int scaling by heightFactor as the
        // begin-screen values.
        AppState.readingListButtonOffset = (int) (AppState.readingListButtonOffset * heightFactor);

        value = settings.get("readinglistclipheight");
        if (value != null) {
            AppState.readingListClipHeight = Integer.valueOf(value);
        }
        AppState.readingListClipHeight = (int) (AppState.readingListClipHeight * heightFactor);

        value = settings.get("buttonhoffset");
        if (value != null) {
            AppState.buttonHOffset = Float.valueOf(value);
        }
        // General button offsets: horizontal by widthFactor, vertical by heightFactor below.
        AppState.buttonHOffset *= widthFactor;

        value = settings.get("buttonvoffset");
        if (value != null) {
            AppState.buttonVOffset = Float.valueOf(value);
        }
        AppState.buttonVOffset *= heightFactor;

        // goForwardButtonHLOffset
        value = settings.get("goforwardbuttonhloffset");
        if (value != null) {
            AppState.goForwardButtonHLOffset = Float.valueOf(value);
        }
        AppState.goForwardButtonHLOffset *= widthFactor;

        // goForwardButtonVOffset
        value = settings.get("goforwardbuttonvoffset");
        if (value != null) {
            AppState.goForwardButtonVOffset = Float.valueOf(value);
        }
        AppState.goForwardButtonVOffset *= heightFactor;

        // goForwardSeparation
        value = settings.get("goforwardseparation");
        if (value != null) {
            AppState.goForwardSeparation = Float.valueOf(value);
        }
        // Separation and the go-forward vertical offset scale by heightFactor, while the indent
        // and horizontal offset use widthFactor.
        AppState.goForwardSeparation *= heightFactor;

        // goForwardIndent
        value = settings.get("goforwardindent");
        if (value != null) {
            AppState.goForwardIndent = Float.valueOf(value);
        }
        AppState.goForwardIndent *= widthFactor;

        // mainMenuButtonWidthFactor
        float mainMenuButtonWidthFactor = 1.0f;
        // A local with default 1.0, used only for buttonWidth and not stored.
        value = settings.get("mainmenubuttonwidthfactor");
        if (value != null) {
            mainMenuButtonWidthFactor = Float.valueOf(value);
        }

        // Example: baseWidth 600 and factor 0.8 give 480; the cast drops any fraction.
        AppState.buttonWidth = (int) (AppState.baseWidth * mainMenuButtonWidthFactor);
        // Derived from baseWidth, not height: baseWidth 720 gives 720 × 400 / 600 = 480, and
        // heightFactor plays no part.
        AppState.mainMenuButtonHeight = (int) ((float) AppState.baseWidth * 400 / 600);

        // moreInfoButtonHeightRatio
        value = settings.get("moreinfobuttonheightratio");
        if (value != null) {
            // A ratio, stored as given and not scaled.
            AppState.moreInfoButtonHeightRatio = Float.valueOf(value);
        }

        // moreInfoButtonOffset
        value = settings.get("moreinfobuttonoffset");
        // This value is replaced by the second read of the same key further down before anything
        // in this method uses it.
        if (value != null) {
            AppState.moreInfoButtonOffset = Float.valueOf(value);
        }
        // This scales moreInfoButtonsOffset, which this method never reads from settings; its
        // value comes from applySettings' moreinfobuttonsoffset key or from whatever the field
        // already held.
        AppState.moreInfoButtonsOffset *= heightFactor;

        // Example: baseWidth 600 gives a card width of 166.2, kept as a float.
        AppState.cardWidth = AppState.baseWidth * 0.277f;

        // cancelSaveButtonWidth
        value = settings.get("cancelsavebuttonwidth");
        if (value != null) {
            AppState.cancelSaveButtonWidth = Float.valueOf(value);
        }
        AppState.cancelSaveButtonWidth *= widthFactor;

        // cancelSaveButtonHeight
        value = settings.get("cancelsavebuttonheight");
        if (value != null) {
            AppState.cancelSaveButtonHeight = Float.valueOf(value);
        }
        AppState.cancelSaveButtonHeight *= heightFactor;

        // cancelSaveX
        value = settings.get("cancelsavex");
        // X positions and widths here and in the email and content-picker blocks use widthFactor;
        // Y positions and heights use heightFactor. Example: cancelsavex 40 at widthFactor 1.25
        // gives 50.
        if (value != null) {
            AppState.cancelSaveX = Float.valueOf(value);
        }
        AppState.cancelSaveX *= widthFactor;

        // cancelSaveY
        value = settings.get("cancelsavey");
        if (value != null) {
            AppState.cancelSaveY = Float.valueOf(value);
        }
        AppState.cancelSaveY *= heightFactor;

        // doneSaveButtonWidth
        value = settings.get("donesavebuttonwidth");
        if (value != null) {
            AppState.doneSaveButtonWidth = Float.valueOf(value);
        }
        AppState.doneSaveButtonWidth *= widthFactor;

        // doneSaveButtonHeight
        value = settings.get("donesavebuttonheight");
        if (value != null) {
            AppState.doneSaveButtonHeight = Float.valueOf(value);
        }
        AppState.doneSaveButtonHeight *= heightFactor;

        // doneSaveX
        value = settings.get("donesavex");
        if (value != null) {
            AppState.doneSaveX = Float.valueOf(value);
        }
        // Done-save values mirror cancel-save: width and X by widthFactor, height and Y by
        // heightFactor.
        AppState.doneSaveX *= widthFactor;

        // doneSaveY
        value = settings.get("donesavey");
        if (value != null) {
            AppState.doneSaveY = Float.valueOf(value);
        }
        AppState.doneSaveY *= heightFactor;

        // cancelEmailButtonWidth
        value = settings.get("cancelemailbuttonwidth");
        if (value != null) {
            AppState.cancelEmailButtonWidth = Float.valueOf(value);
        }
        AppState.cancelEmailButtonWidth *= widthFactor;

        // cancelEmailButtonHeight
        value = settings.get("cancelemailbuttonheight");
        if (value != null) {
            AppState.cancelEmailButtonHeight = Float.valueOf(value);
        }
        AppState.cancelEmailButtonHeight *= heightFactor;

        // cancelEmailX
        value = settings.get("cancelemailx");
        if (value != null) {
            AppState.cancelEmailX = Float.valueOf(value);
        }
        // Email button values follow the same X and Y rule as the save buttons.
        AppState.cancelEmailX *= widthFactor;

        // cancelEmailY
        value = settings.get("cancelemaily");
        if (value != null) {
            AppState.cancelEmailY = Float.valueOf(value);
        }
        AppState.cancelEmailY *= heightFactor;

        // sendEmailButtonWidth
        value = settings.get("sendemailbuttonwidth");
        if (value != null) {
            AppState.sendEmailButtonWidth = Float.valueOf(value);
        }
        AppState.sendEmailButtonWidth *= widthFactor;

        // sendEmailButtonHeight
        value = settings.get("sendemailbuttonheight");
        if (value != null) {
            AppState.sendEmailButtonHeight = Float.valueOf(value);
        }
        AppState.sendEmailButtonHeight *= heightFactor;

        // sendEmailX
        value = settings.get("sendemailx");
        if (value != null) {
            AppState.sendEmailX = Float.valueOf(value);
        }
        AppState.sendEmailX *= widthFactor;

        // sendEmailY
        value = settings.get("sendemaily");
        if (value != null) {
            AppState.sendEmailY = Float.valueOf(value);
        }
        AppState.sendEmailY *= heightFactor;

        // contentPickerSize
        value = settings.get("contentpickersize");
        if (value != null) {
            AppState.contentPickerSize = Float.valueOf(value);
        }
        // The picker size is one value scaled by widthFactor only, so it stays proportional to
        // width when heightFactor differs.
        AppState.contentPickerSize *= widthFactor;

        // contentPicker0X
        value = settings.get("contentpicker0x");
        if (value != null) {
            AppState.contentPicker0X = Float.valueOf(value);
        }
        AppState.contentPicker0X *= widthFactor;

        // contentPicker0Y
        value = settings.get("contentpicker0y");
        if (value != null) {
            AppState.contentPicker0Y = Float.valueOf(value);
        }
        AppState.contentPicker0Y *= heightFactor;

        // contentPicker1X
        value = settings.get("contentpicker1x");
        if (value != null) {
            AppState.contentPicker1X = Float.valueOf(value);
        }
        AppState.contentPicker1X *= widthFactor;

        // contentPicker1Y
        value = settings.get("contentpicker1y");
        if (value != null) {
            AppState.contentPicker1Y = Float.valueOf(value);
        }
        AppState.contentPicker1Y *= heightFactor;


        // moreInfoButtonOffset
        value = settings.get("moreinfobuttonoffset");
        if (value != null) {
            AppState.moreInfoButtonOffset = Float.valueOf(value);
        }
        // Only this second read is followed by scaling, so a present key ends up as its value ×
        // heightFactor once per call.
        AppState.moreInfoButtonOffset *= heightFactor;

        value = settings.get("onoffx");
        if (value != null) {
            AppState.onOffX = Float.valueOf(value);
        }
        AppState.onOffX *= widthFactor;

        value = settings.get("onoffy");
        if (value != null) {
            AppState.onOffY = Float.valueOf(value);
        }
        AppState.onOffY *= heightFactor;

        value = settings.get("spreadreadinggraphicssize");
        if (value != null) {
            AppState.spreadReadingGraphicsSize = Float.valueOf(value);
        }
        // A size, scaled by widthFactor like the picker size.
        AppState.spreadReadingGraphicsSize *= widthFactor;

        // aboutScreenWidth
        value = settings.get("aboutscreenwidth");
        if (value != null) {
            // This width and the next three values are stored as read and never scaled.
            AppState.aboutScreenWidth = Float.valueOf(value);
        }

        // moreInfoSubWidth
        value = settings.get("moreinfosubwidth");
        if (value != null) {
            AppState.moreInfoSubWidth = Float.valueOf(value);
        }

        // readingWidth
        value = settings.get("readingwidth");
        if (value != null) {
            AppState.readingWidth = Float.valueOf(value);
        }

        // flowCoverWithSpreadRatio
        value = settings.get("flowcoverwithspreadratio");
        if (value != null) {
            AppState.flowCoverWithSpreadRatio = Float.valueOf(value);
        }

        // aboutPublisherButtonOffset
        value = settings.get("abouthayhousebuttonoffset");
        if (value != null) {
            AppState.aboutPublisherButtonOffset = Float.valueOf(value);
        }
        // The publisher button offset is a float here, so unlike the int clip offsets it keeps its
        // fraction after scaling.
        AppState.aboutPublisherButtonOffset *= heightFactor;

        // secretKey
        value = settings.get("emailsecretkey");
        if (value != null) {
            // Copied as text, with no scaling or parsing.
            AppState.secretKey = value;
        }

        // listviewtopmargin
        value = settings.get("listviewtopmargin");
        if (value != null) {
            // Float.parseFloat plus an int cast accepts decimals and truncates, so "20.7" gives
            // 20; clip values above use Integer.valueOf, which would reject it.
            AppState.listViewTopMargin = (int) Float.parseFloat(value);
        }
        // touchOffsetY is added after scaling. For example, base 10, margin 20 and heightFactor
        // 1.5 give 40. With the key missing, the base is added again on every call.
        AppState.listViewTopMargin = (int) (AppState.touchOffsetY + (AppState.listViewTopMargin * heightFactor));

        // listviewbottommargin
        value = settings.get("listviewbottommargin");
        if (value != null) {
            AppState.listViewBottomMargin = (int) Float.parseFloat(value);
        }
        // Computed like the top margin: scaled by heightFactor, with touchOffsetY added after
        // scaling.
        AppState.listViewBottomMargin = (int) (AppState.touchOffsetY + (AppState.listViewBottomMargin * heightFactor));

        // listviewrightmargin
        value = settings.get("listviewrightmargin");
        if (value != null) {
            AppState.listViewRightMargin = (int) Float.parseFloat(value);
        }
        // Side margins get no touchOffsetY. Example: margin 30 with baseWidth 720 gives 30 × 720 /
        // 600 = 36.
        AppState.listViewRightMargin = (int) ((float) AppState.listViewRightMargin * AppState.baseWidth / 600);

        // listviewleftmargin
        value = settings.get("listviewleftmargin");
        if (value != null) {
            AppState.listViewLeftMargin = (int) Float.parseFloat(value);
        }
        // The same formula as the right margin, so both side margins grow together with baseWidth.
        AppState.listViewLeftMargin = (int) ((float) AppState.listViewLeftMargin * AppState.baseWidth / 600);
    }
}
