/*
 * Builds and reads a fixed-width index of byte offsets for one source file in the app's files
 * directory. Index reads the source one byte at a time through the FindElement state machine. It
 * first finds the top element, then each target element, and WriteIndexItem writes one 24-byte
 * "UID,offset" line for each target plus a closing sentinel line. WriteIndexHeader then overwrites
 * the reserved first line with the element count. On the read side, GetIndexFile opens and caches
 * the .idx file, GetOffset and GetUID read line index+1, GenerateMap fills a case-insensitive UID
 * map, and GetElement parses the bytes between two neighbouring offsets into a NorbeRaElement.
 */
package com.norbera.common;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.TreeMap;

public class NorbeRaXmlIndexer {
   private static final String TAG = "NorbeRaXmlIndexer";
   /**
    * Every index line, header included, is exactly this many bytes with a newline last, so line k
    * starts at byte k*24 and its position follows from its number alone.
    */
   private static int LINE_BYTE_LEN = 24;
   /**
    * Cached read-only handle on the .idx file, opened lazily by GetIndexFile and reused by every
    * later lookup.
    */
   private RandomAccessFile raf = null;
   private NorbeRaXmlIndexerHandler handler = null;
   private String filename = "";
   private String topElem = "";
   /**
    * Name of the element whose occurrences get one index line each; topElem is the enclosing
    * element that Index must find first.
    */
   private String tarElem = "";
   private String subElem = "";
   public interface NorbeRaXmlIndexerHandler {
      /**
       * Called once per indexed element with the name passed by Index, the element's attribute
       * names and values, and the running count; for the closing sentinel line both lists are
       * null.
       */
      String CreateUID(String tagName, ArrayList<String> attrNameList, ArrayList<String> attrValList, int cnt);
   }
   /**
    * Slot numbers in the four-entry posList shared by Index and the Find methods: running byte
    * position, start of the last matched tag, byte after its '>', and tag kind.
    */
   private final int CNT = 0;
   private final int START = 1;
   private final int STOP = 2;
   private final int OPEN = 3;
   
   /**
    * Scratch buffers reused by every header write, item write and index read, so calls on one
    * instance must not overlap.
    */
   private byte[] buffer = new byte[LINE_BYTE_LEN];
   private char[] cBuffer = new char[LINE_BYTE_LEN];
   /**
    * UID to index-line number, compared case-insensitively, so UIDs that differ only in case map
    * to one entry and the later line wins.
    */
   TreeMap<String, Integer> map = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

   public NorbeRaXmlIndexer(String path, String top, String target, String sub, NorbeRaXmlIndexerHandler inHandler) {
      handler = inHandler;
      filename = path;
      topElem = top;
      tarElem = target;
      subElem = sub;
   }
   
   /**
    * Reads forward from the stream's current position until a tag named elemNameList.get(depth)
    * opens, adding its attribute names and values to the two lists. It returns true and stores the
    * new position in CNT, or false at end of stream with OPEN set to -1. Closing tags of that name
    * are passed over but still update STOP and set OPEN to -2.
    */
   public boolean FindElement(RandomAccessFile in, ArrayList<String> elemNameList, int depth, ArrayList<Integer> posList, ArrayList<String> attrNameList, ArrayList<String> attrValList) {
      int val = 0;
      // The position is counted here rather than asked of the stream, so CNT must already match
      // the stream's file pointer when the call starts.
      int cnt = posList.get(CNT); //current file position
      int state = 0;
      boolean foundPossibleEnd = false;
      boolean foundCloseTag = false;

      // OPEN stays 1 for a tag such as <a x="1">; later steps change it to 0 for a self-closing
      // tag or -2 for a closing tag.
      posList.set(OPEN, 1); //assume open tag
      
      try {
         // State 0 looks for '<', 1 reads the tag name, 2 waits for an attribute or the end, 3
         // reads an attribute name, 4 waits for the opening quote, 5 reads the value, and 7 ends
         // the loop.
         while (state != 7) {

            val = in.read();

            // End of stream before a match is the only way Index's loop learns that the file is
            // exhausted.
            if (val == -1) {
               posList.set(OPEN, -1); //element not found
               return false;
            }
            else if (state == 0) {
               // The buffers are cleared at each '<' so the text of a tag that did not match
               // cannot leak into the next one.
               if ((char)val == '<') {
                  if (elemTagBuffer.length() > 0) {
                     elemTagBuffer.delete(0, elemTagBuffer.length());
                  }
                  if (attrNameBuffer.length() > 0) {
                     attrNameBuffer.delete(0, attrNameBuffer.length());
                  }
                  if (attrValBuffer.length() > 0) {
                     attrValBuffer.delete(0, attrValBuffer.length());
                  }
                  //store the current position as element(start) position
                  posList.set(START, cnt);   
                  state = 1;
               }
            }
            else if (state == 1) {
               // A space ends the name; only a matching name goes on to read attributes, any other
               // tag sends the scan back to looking for '<'.
               if ((char)val == ' ') {
                  //element tag found
                  if (elemTagBuffer.toString().equals(elemNameList.get(depth))) {
                     state = 2;
                  }
                  else {
                     state = 0;
                  }
               }
               else if (((char)val >= 'a' && (char)val <= 'z') || ((char)val >= 'A' && (char)val <= 'Z')) {
                  // A letter after '/' means the slash came before the name, as in </item>, so
                  // this is a closing tag.
                  if (foundPossibleEnd) {
                     foundCloseTag = true;
                     foundPossibleEnd = false;
                  }
                  elemTagBuffer.append((char)val);
               }
               else if ((char)val == '/') {
                  // The slash is noted but not stored, so </item> and <item/> both build the name
                  // "item".
                  foundPossibleEnd = true;
               }
               else if ((char)val == '>') {
                  // With no attributes the tag ends at '>' while still in the name state, and STOP
                  // becomes the byte after it; for example, a '>' at position 57 gives STOP 58.
                  if (elemTagBuffer.toString().equals(elemNameList.get(depth))) {
                     //store the current position as element stop position
                     posList.set(STOP, cnt + 1); 
                     // The slash came after the name with no letter following, as in <item/>, so
                     // the element is complete in one tag.
                     if (foundPossibleEnd) {
                        posList.set(OPEN, 0); //localized open and close tag
                        state = 7;
                     }
                     else if (foundCloseTag) {
                        posList.set(OPEN, -2); //closing tag of the element
                        state = 0;
                     }
                     else {
                        state = 7;
                     }
                  }
                  else {
                     state = 0;
                  }
               }
            }
            else if (state == 6) {
               if ((char)val == '>') {
                  state = 7; 
               }
            }
            else if (state == 2) {
               // Spaces and other characters between attributes are skipped; a '/' before '>'
               // marks the tag as self-closing without ending it.
               if (((char)val >= 'a' && (char)val <= 'z') || ((char)val >= 'A' && (char)val <= 'Z')) {
                  attrNameBuffer.append((char)val);
                  state = 3;
               }
               else if ((char)val == '/') {
                  posList.set(OPEN, 0); //localized open and close tag
               }
               else if ((char)val == '>') {
                  state = 7;
               }
            }
            else if (state == 3) {
               // Only letters make up a name; '=' closes it, so the name and value lists grow as
               // pairs.
               if ((char)val == '=') {
                  attrNameList.add(attrNameBuffer.toString());
                  attrNameBuffer.delete(0, attrNameBuffer.length());
                  state = 4;
               }
               else if (((char)val >= 'a' && (char)val <= 'z') || ((char)val >= 'A' && (char)val <= 'Z')) {
                  attrNameBuffer.append((char)val);
               }
            }
            else if (state == 4) {
               if ((char)val == '"') {
                  state = 5;
               }
            }
            else if (state == 5) {
               // Only letters and digits are kept in a value, so a value such as "a-1 b" is stored
               // as "a1b".
               if ((char)val == '"') {
                  attrValList.add(attrValBuffer.toString());
                  attrValBuffer.delete(0, attrValBuffer.length());
                  state = 2;
               }
               else if (((char)val >= 'a' && (char)val <= 'z') || ((char)val >= 'A' && (char)val <= 'Z') || ((char)val >= '0' && (char)val <= '9')) {
                  attrValBuffer.append((char)val);
               }
            }
            
            // The position is counted after the byte is handled, so the '>' that ends the loop is
            // also counted and CNT points to the next unread byte.
            cnt += 1; //increment file position
         }
      } catch (IOException e) {
         LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
         return false;
      }
      
      if (nameList.size() == 0) {
         nameList.add("");
      }
      nameList.set(0, stringBuffer.toString());
      
      // Only a successful match stores the position; at end of stream CNT keeps its value from the
      // previous match.
      posList.set(CNT, cnt); //store file position

      return true;
   }
   
   StringBuffer stringBuffer = new StringBuffer();
   StringBuffer attrNameBuffer = new StringBuffer();
   StringBuffer attrValBuffer = new StringBuffer();
   StringBuffer elemTagBuffer = new StringBuffer();

   ArrayList<String> nameList = new ArrayList<String>();
   
   /**
    * Reads one tag name from the stream's current position up to the next '>', stores it in
    * nameList[0], and sets STOP and OPEN. For example, item/> gives "item" with OPEN 0, while
    * /list> gives "/list" with OPEN -1, because a slash before any name character is still
    * appended.
    */
   public boolean FindElementName(RandomAccessFile in, ArrayList<Integer> posList, ArrayList<String> nameList) {
      int val = 0;
      boolean endFound = false;
      boolean stopParsing = false;
      boolean foundPossibleEnd = false;
      boolean foundPossibleParentEnd = false;
      StringBuffer stringBuffer = new StringBuffer();

      try {
         while (!stopParsing) {

            val = in.read();

            if (val == -1) {
               posList.set(OPEN, -1); //element not found
               return false;
            }
            
            // A space, '>' or a slash after at least one name character ends the name; further
            // characters are read but not stored.
            if ((char)val == ' ' || (char)val == '>' || ((stringBuffer.length() > 0) && (char)val == '/')) {
               endFound = true;
            }      
            
            // The buffer's length tells the two uses of '/' apart: none stored means a closing
            // tag, some stored means a possible self-closing tag.
            if ((char)val == '/') {
               if (stringBuffer.length() == 0) {
                  //no element name, therefore this is the end of the parent element
                  foundPossibleParentEnd = true;
               }
               else {
                  foundPossibleEnd = true;
               }
            }
            
            // STOP takes CNT before this byte is counted, so it holds the position of the '>'
            // itself.
            if ((char)val == '>') {
               posList.set(STOP, posList.get(CNT)); 
               if (foundPossibleEnd) {
                  posList.set(OPEN, 0); //localized open and close tag
               }
               else if (foundPossibleParentEnd) {
                  posList.set(OPEN, -1); //open and close tag belongs to parent closing tag
               }
               else {
                  posList.set(OPEN, 1); //open tag
               }
               stopParsing = true;
            }
            else if (foundPossibleEnd) {
               foundPossibleEnd = false;
            }
            
            if (!endFound) {
               stringBuffer.append((char)val);
            }

            // Advances the shared CNT position by an amount chosen from the value read; a single
            // byte read gives one.
            if (val <= 0xFF) {
               posList.set(CNT, posList.get(CNT) + 1); //only add 1 because stream read byte by byte
            }
            else if (val <= 0xFFFF) {
               posList.set(CNT, posList.get(CNT) + 3);
            }
            else if (val <= 0xFFFFFF) {
               posList.set(CNT, posList.get(CNT) + 3);
            }
            else if (val <= 0xFFFFFFFF) {
               posList.set(CNT, posList.get(CNT) + 4);
            }
            
         }
      } catch (IOException e) {
         LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
         return false;
      }
      
      if (nameList.size() == 0) {
         nameList.add("");
      }
      nameList.set(0, stringBuffer.toString());
      
      return true;
   }

   /**
    * Writes one 24-byte header line at the file's current position: the count in decimal,
    * space-padded, with a newline last; an int needs at most 11 characters, so it always fits.
    */
   public boolean WriteIndexHeader(int cnt, RandomAccessFile outputFile) {
      for (int j = 0; j < LINE_BYTE_LEN; j++) {
         buffer[j] = ' ';
         if (j == LINE_BYTE_LEN - 1) {
            buffer[j] = '\n';
         }
      }

      // This getBytes form keeps the low byte of each char, which is enough for the ASCII digits
      // and sign of a number.
      final String val = "" + cnt;
      val.getBytes(0, val.length(), buffer, 0);
      
      try {
         outputFile.write(buffer);
      } catch (IOException e) {
         LogUtil.e(TAG, "Unable to write: " + e.getLocalizedMessage());
         return false;
      }
      
      return true;
   }

   /**
    * Appends one index line "UID,offset", padded with spaces to 23 bytes plus a newline; for
    * example, UID "A12" at offset 345 gives "A12,345" followed by 16 spaces and '\n'.
    */
   public boolean WriteIndexItem(int cnt, String id, ArrayList<String> attrNameList, ArrayList<String> attrValList, int pos, Writer outputFile) {
      
      // Before the first item a blank 24-character line is written, which keeps every later line
      // one record past its index until Index overwrites it with the count.
      if (cnt == 0) {
         //write empty line at beginning of index for counting total number of elements
         for (int j = 0; j < LINE_BYTE_LEN; j++) {
            cBuffer[j] = ' ';
         }

         try {
            outputFile.write(cBuffer, 0, LINE_BYTE_LEN);
         } catch (IOException e) {
            LogUtil.e(TAG, "Unable to write: " + e.getLocalizedMessage());
            return false;
         }
      }
      
      for (int j = 0; j < LINE_BYTE_LEN; j++) {
         buffer[j] = ' ';
      }

      // The handler fills in the UID; the text with the comma and offset must stay within 23
      // bytes, because the last byte becomes the newline and getBytes cannot write past the
      // buffer.
      String val = handler.CreateUID(id, attrNameList, attrValList, cnt);
      val = val + "," + pos;

      val.getBytes(0, val.length(), buffer, 0);
      for (int j = 0; j < LINE_BYTE_LEN; j++) {
         cBuffer[j] = (char)buffer[j];
         if (j == LINE_BYTE_LEN - 1) {
            cBuffer[j] = '\n';
         }
      }
      
      try {
         outputFile.write(cBuffer, 0, LINE_BYTE_LEN);
      } catch (IOException e) {
         LogUtil.e(TAG, "Unable to write: " + e.getLocalizedMessage());
         return false;
      }
      
      return true;
   }

   /**
    * Replaces the last four characters of the name with ".idx", so "data.xml" gives "data.idx"; a
    * name shorter than four characters makes substring throw.
    */
   public static String GetIndexFilePath(String fName) {
      String name = fName.substring(0, fName.length() - 4);
      return FilesUtil.getFile("", name + ".idx");
   }
   
   /**
    * A failed open is only logged and leaves raf null, so the next call tries again and callers
    * must check for null.
    */
   public RandomAccessFile GetIndexFile() {
      if (raf == null) {
         String dir = GetIndexFilePath(filename);
   
         // Create the Random Access File
         File file = new File(dir);
         try {
            raf = new RandomAccessFile(file, "r");
         } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "GetOffset: Unable to create RandomAccessFile: " + dir);
         }
      }
      return raf;
   }
   
   public int GetNumIndices() {
      RandomAccessFile file = GetIndexFile();
      
      if (file != null) {
         try {
            // A file for n elements holds n+2 lines: the header, n items and the sentinel; for
            // example, 120 bytes give 5 lines and 3 elements.
            int numLines = (int)(file.length() / NorbeRaXmlIndexer.LINE_BYTE_LEN) - 2;
            return numLines;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      
      return -1;
   }
   
   /**
    * Returns the byte offset stored after the comma on item line index, or -1 if the file is
    * missing, the index is too large, or reading fails.
    */
   public long GetOffset(int index) {
      try {
         RandomAccessFile file = GetIndexFile();

         if (file != null) {
            // The bound lets index equal the element count, so the sentinel line after the last
            // element can be read as that element's end.
            if (index * LINE_BYTE_LEN < file.length()) {
               // Create the random access file offset
               file.seek((index + 1) * LINE_BYTE_LEN);
               // read the line of text
               file.read(buffer, 0, LINE_BYTE_LEN);
               String line = new String(buffer);
               // Trimming removes the padding spaces and the newline before parsing; a line with
               // no comma would make the array access throw.
               final String val = line.split(",")[1].trim();
               final int pos = Integer.parseInt(val);
               return pos;
            }
            else {
               LogUtil.e(TAG, "GetOffset: index exceeds length of index file");
            }
         }
         else {
            LogUtil.e(TAG, "GetOffset: Unable to create random access file");
         }
      } catch (IOException e) {
         LogUtil.e(TAG, "GetOffset exception: " + e.getLocalizedMessage());
      }
      
      return -1;
   }
   
   /**
    * Reads the same line as GetOffset but returns the text before the comma, and returns an empty
    * string on any failure.
    */
   public String GetUID(int index) {
      try {
         RandomAccessFile file = GetIndexFile();
         
         if (file != null) {
            if (index * LINE_BYTE_LEN < file.length()) {
               // Create the random access file offset
               file.seek((index + 1) * LINE_BYTE_LEN);
               // read the line of text
               file.read(buffer, 0, LINE_BYTE_LEN);
               
               String line = new String(buffer);
               String[] pieces = line.split(",");
               return pieces[0];
            }
            else {
               LogUtil.e(TAG, "GetUID: index exceeds length of index file");
            }
         }
         else {
            LogUtil.e(TAG, "GetUID: Unable to create random access file");
         }
      } catch (IOException e) {
         LogUtil.e(TAG, "GetUID exception: " + e.getLocalizedMessage());
      }

      return "";
   }
   
   /**
    * Looks only in the app's files directory under the package name, with the same four-character
    * name change as GetIndexFilePath.
    */
   public static boolean IndexExists(String fName) {
      String name = fName.substring(0, fName.length() - 4);
      final String dir = "/data/data/" + App.data().getPackageName() + "/files/" + name + ".idx";
      
      File file = new File(dir);
      if (file.exists()) {
         return true;
      }
      LogUtil.e(TAG, "Index does not exist " + dir);
      return false;
   }
   
   /**
    * Builds the map on first use; while the index stays empty, each call scans it again.
    */
   public int GetElementIndex(String id) {
      if (map.size() == 0) {
         GenerateMap();
      }
      Integer index = map.get(id);
      return (index != null) ? index : -1;
   }

   public boolean GenerateMap() {
      int num = GetNumIndices();
      for (int idx = 0; idx < num; idx++) {
         String uidStr = GetUID(idx);
         if (uidStr != null) {
            map.put(uidStr, idx);
         }
      }
      
      return true;
   }
   
   /**
    * Looks up the UID in the same lazily built map and hands the line number to GetElement(int).
    */
   public NorbeRaElement GetElement(String id) {
      if (map.size() == 0) {
         GenerateMap();
      }
      Integer index = map.get(id);
      if (index != null) {
         return GetElement(index);
      }
      else {
         return null;
      }
   }
   
   /**
    * The element's bytes run from its own offset to the next line's offset, and for the last
    * element the next line is the sentinel.
    */
   public NorbeRaElement GetElement(int index) {
      if (index < GetNumIndices()) {
         // Both offsets are moved back one byte; offsets 100 and 180 seek to byte 99 and read 80
         // bytes.
         long startOffset = GetOffset(index) - 1;
         long stopOffset = GetOffset(index + 1) - 1;
         
         if (startOffset != -1) {
            try {
               String filePath = "/data/data/" + App.data().getPackageName() + "/files/" + filename;
               File file = new File(filePath);
               try {
                  RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                  // Create the random access file offset
                  randomAccessFile.seek(startOffset);
                  long diff = stopOffset - startOffset;
                  
                  // Equal or reversed offsets read nothing and are logged instead of being parsed.
                  if (diff > 0) {
                     // read the bytes of the element
                     byte[] byteArray = new byte[(int)diff];
                     randomAccessFile.read(byteArray, 0, (int)diff);
                     ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
                     
                     // The bytes are parsed from memory, so the source file is only read between
                     // the two offsets.
                     NorbeRaElement outputElem = new NorbeRaElement(bis);
                     if (outputElem != null) {
                        randomAccessFile.close();
                        return outputElem;
                     }
                  }
                  else {
                     LogUtil.e(TAG, "Invalid offset difference: " + stopOffset + "-" + startOffset + "= " + diff);               
                  }
               } catch (FileNotFoundException e2) {
                  LogUtil.e(TAG, "FileNotFoundException: " + e2.getLocalizedMessage());
               }
               
            } catch (IOException e) {
               LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
            }
         }
      }
      return null;
   }
   /**
    * Writes the whole .idx file for the source file: an item line for each target element inside
    * the top element, then the sentinel line, then the count into the header. It returns false if
    * a file cannot be opened or closed.
    */
   public boolean Index() {
      int cnt = 0;
      String dir = FilesUtil.getFile("", filename);
      LogUtil.i(TAG, "Indexing: " + dir);

      // Create the Random Access File
      File file = new File(dir);
      RandomAccessFile in = null;

      try {
         in = new RandomAccessFile(file, "r");
      } catch (FileNotFoundException e1) {
         LogUtil.i(TAG, "file exception");
         return false;
      }

      FileWriter output;

      try {
         final String idxDirPath = filename.substring(0, filename.length() - 4);
         final String idxFilePath = FilesUtil.getFile("", idxDirPath + ".idx");
         LogUtil.i(TAG, "Writing index to: " + idxFilePath);
         output = new FileWriter(idxFilePath);
      } catch (IOException e) {
         LogUtil.e(TAG, "Unable to open: " + e.getLocalizedMessage());
         return false;
      }
      
      // Slot 0 of the name list is used at depth 0 for the top element and slot 1 at depth 1 for
      // the targets.
      ArrayList<String> elemNameList = new ArrayList<String>();
      ArrayList<Integer> posList = new ArrayList<Integer>();
      elemNameList.add(topElem); //first element must be the top level element name
      elemNameList.add(tarElem); //second element must be the element being indexed
      // The slots are added in order 0 to 3, so each constant names its own position in the list.
      posList.add(CNT, 0);     //first element is initialized to the file position
      posList.add(START, 0);   //second element is initialized to the start position of target element
      posList.add(STOP, 0);   //third element is initialized to the stop position of target element
      posList.add(OPEN, 0);   //fourth element is initialized to the open state of target element

         ArrayList<String> attrNameList = new ArrayList<String>();
         ArrayList<String> attrValList = new ArrayList<String>();
         int j = 0;
         // Without a top element nothing is written and the index ends up with only the header
         // line.
         if (FindElement(in, elemNameList, j, posList, attrNameList, attrValList)) {
            LogUtil.i(TAG, "Element(" + elemNameList.get(j) + ") = " + posList.get(START));
            int open = 0;
            // FindElement sets OPEN to -1 at end of stream, and only that value ends the loop; a
            // false return with any other OPEN tries again.
            while (open != -1) {
               attrNameList = new ArrayList<String>();
               attrValList = new ArrayList<String>();
               j = 1;
               if (FindElement(in, elemNameList, j, posList, attrNameList, attrValList)) {
                  LogUtil.i(TAG, "Element(" + elemNameList.get(j) + ") = " + posList.get(START));
                  int num = attrNameList.size();
                  for (int idx = 0; idx < num; idx++) {
                     LogUtil.i(TAG, "    Attr(" + attrNameList.get(idx) + "=" + attrValList.get(idx) + ") = " + posList.get(START));
                  }
                  
                  // The top element's name, not the target's, is passed to the handler as the tag
                  // name.
                  WriteIndexItem(cnt, elemNameList.get(0), attrNameList, attrValList, posList.get(START), output);
                  cnt += 1;
               }
               else {
                  open = posList.get(OPEN);
               }
            }
            // The sentinel's offset is STOP plus one, where STOP is the byte after the last
            // matched target tag's '>', so the last element's read ends just past that '>' once
            // GetElement takes one away.
            WriteIndexItem(cnt, elemNameList.get(0), null, null, posList.get(STOP) + 1, output);
         }
      
      try {
         output.flush();
         output.close();
      } catch (IOException e) {
         LogUtil.e(TAG, "Unable to close: " + e.getLocalizedMessage());
         return false;
      }
      
      // The file is opened again for random access so the header can go back over the blank first
      // line without touching the item lines.
      RandomAccessFile out1;
      try {
         final String idxFilePath = "/data/data/" + App.data().getPackageName() + "/files/" + filename.substring(0, filename.length() - 4) + ".idx";
         LogUtil.i(TAG, "Writing index num items to: " + idxFilePath);
         File idxFile2 = new File(idxFilePath);
         out1 = new RandomAccessFile(idxFile2, "rw");
      } catch (IOException e) {
         LogUtil.e(TAG, "Unable to open: " + e.getLocalizedMessage());
         return false;
      }
      
      if (!WriteIndexHeader(cnt, out1)) {
         return false;
      }
      try {
         out1.close();
      } catch (IOException e) {
         LogUtil.e(TAG, "Unable to close: " + e.getLocalizedMessage());
         return false;
      }
      
      return true;
   }
   
   /**
    * Checks the .idx file under the app's files directory for this instance's source file.
    */
   public boolean Validate() {
      String dir = "/data/data/" + App.data().getPackageName() + "/files/" + filename.substring(0, filename.length() - 4) + ".idx";
      
      return Validate(dir);
   }

   /**
    * True only when the header count equals the number of item lines; for example, header "3" with
    * a 120-byte file gives 120/24-2 = 3.
    */
   public static boolean Validate(String idxFileName) {
      byte[] indexBuffer = new byte[LINE_BYTE_LEN];

      try {
         RandomAccessFile indexRAF = null;
         // Create the Random Access File
         File fileIndx = new File(idxFileName);
         try {
            indexRAF = new RandomAccessFile(fileIndx, "r");
         } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "GetOffset: Unable to create RandomAccessFile");
         }
         if (indexRAF != null) {
            long numLines = (fileIndx.length() / LINE_BYTE_LEN) - 2;
            indexRAF.read(indexBuffer, 0, LINE_BYTE_LEN);
            indexRAF.close();
            String line = new String(indexBuffer);
            int cnt = 0;
            // A blank header, as left when Index stopped before writing the count, is read as 0,
            // which matches only a file of two lines.
            if (!line.trim().equals("")) {
               final String val = line.trim();
               cnt = Integer.parseInt(val);
            }
            if (cnt != numLines) {
               return false;
            }
            
            return true;
         }
         else {
            LogUtil.e(TAG, "GetOffset: Unable to create random access file");
         }
      } catch (IOException e) {
         LogUtil.e(TAG, "GetOffset exception: " + e.getLocalizedMessage());
      }
      
      return false;
   }
}
