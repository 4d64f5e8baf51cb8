/*
 * Sorts a list of SecretFileItem in place by name, extension, size or modification time. Each of
 * the four comparators builds a File from the item's current path, puts directories ahead of
 * files, and then orders each group by its own key. Ties fall back to a lowercase name comparison
 * that ignores one leading dot. sortList copies the list to an array, sorts it with the comparator
 * picked by the sort constant, and refills the same list. MyFileSettings.getSortReverse() is read
 * again on every comparison, so changing it during a sort can give inconsistent results.
 */
package zenrarex.com.tmfilemanager.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import zenrarex.com.tmfilemanager.data.SecretFileItem;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

public class SecretSortUtils{
  /**
   * sortList switches on these values; any other value leaves the list exactly as it was.
   */
  public static final int SORT_ALPHA = 0;
  public static final int SORT_TYPE = 1;
  public static final int SORT_SIZE = 2;
  public static final int SORT_DATE = 3;
  
  /**
   * Orders directories first, then sorts directories and files alike by lowercase name, with the
   * direction set by the reverse setting.
   */
  private static final Comparator<? super SecretFileItem> Comparator_ALPH = new Comparator<SecretFileItem>() {
    @Override
    public int compare(SecretFileItem o1, SecretFileItem o2) {
      File file1 = new File(o1.getCurrentPath());
      File file2 = new File(o2.getCurrentPath());

      if(file1.isDirectory() && file2.isDirectory()) {
        String firstStr = "";
        String secondStr = "";

        // replaceFirst takes a regex whose "." matches any character, but the name is known to
        // start with a dot, so only that dot is removed: ".bashrc" becomes "bashrc" and sorts next
        // to "bin".
        if(o1.getName().startsWith(".")) {
          firstStr = o1.getName().replaceFirst(".", "");
        } else {
          firstStr = o1.getName();
        }

        if(o2.getName().startsWith(".")) {
          secondStr = o2.getName().replaceFirst(".", "");
        } else {
          secondStr = o2.getName();
        }

        // When the setting is true the order is ascending ("apple" before "Banana"); otherwise the
        // result is negated, so "Banana" comes first.
        if (MyFileSettings.getSortReverse()) {
          return firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
        } else {
          return -firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
        }
      } else {
        // Only one side is a directory here, and that side sorts first.
        if(file1.isDirectory()) {
          return -1;
        } else if(file2.isDirectory()) {
          return 1;
        } else {
          String firstStr = "";
          String secondStr = "";

          if(o1.getName().startsWith(".")) {
            firstStr = o1.getName().replaceFirst(".", "");
          } else {
            firstStr = o1.getName();
          }

          if(o2.getName().startsWith(".")) {
            secondStr = o2.getName().replaceFirst(".", "");
          } else {
            secondStr = o2.getName();
          }

          if (MyFileSettings.getSortReverse()) {
            return firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
          } else {
            return -firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
          }
        }
      }
    }

  };
  
  /**
   * Directories are ordered by name only; files are ordered by byte length, and equal lengths fall
   * back to the name.
   */
  private static final Comparator<? super SecretFileItem> Comparator_SIZE = new Comparator<SecretFileItem>() {
    @Override
    public int compare(SecretFileItem o1, SecretFileItem o2) {
      File file1 = new File(o1.getCurrentPath());
      File file2 = new File(o2.getCurrentPath());

      if(file1.isDirectory() && file2.isDirectory()) {
        String firstStr = "";
        String secondStr = "";

        if(o1.getName().startsWith(".")) {
          firstStr = o1.getName().replaceFirst(".", "");
        } else {
          firstStr = o1.getName();
        }

        if(o2.getName().startsWith(".")) {
          secondStr = o2.getName().replaceFirst(".", "");
        } else {
          secondStr = o2.getName();
        }

        if (MyFileSettings.getSortReverse()) {
          return firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
        } else {
          return -firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
        }
      } else {
        if(file1.isDirectory()) {
          return -1;
        } else if(file2.isDirectory()) {
          return 1;
        } else {
          // File.length returns 0 for a path that does not exist, so missing files sort as empty
          // ones.
          long size1 = file1.length();
          long size2 = file2.length();

          if (size1 == size2) {
            String firstStr = "";
            String secondStr = "";

            if(o1.getName().startsWith(".")) {
              firstStr = o1.getName().replaceFirst(".", "");
            } else {
              firstStr = o1.getName();
            }

            if(o2.getName().startsWith(".")) {
              secondStr = o2.getName().replaceFirst(".", "");
            } else {
              secondStr = o2.getName();
            }

            if (MyFileSettings.getSortReverse()) {
              return firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
            } else {
              return -firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
            }
          }

          // Size order is always ascending and ignores the reverse setting: a 10-byte file comes
          // before a 20-byte one.
          if (size1 < size2)
            return -1;

          return 1;
        }
      }
    }
  };
  
  /**
   * Files without an extension come before all others; the rest are grouped by extension and then
   * ordered by name.
   */
  private static final Comparator<? super SecretFileItem> Comparator_TYPE = new Comparator<SecretFileItem>() {
    @Override
    public int compare(SecretFileItem o1, SecretFileItem o2) {
      File file1 = new File(o1.getCurrentPath());
      File file2 = new File(o2.getCurrentPath());

      if(file1.isDirectory() && file2.isDirectory()) {
        String firstStr = "";
        String secondStr = "";

        if(o1.getName().startsWith(".")) {
          firstStr = o1.getName().replaceFirst(".", "");
        } else {
          firstStr = o1.getName();
        }

        if(o2.getName().startsWith(".")) {
          secondStr = o2.getName().replaceFirst(".", "");
        } else {
          secondStr = o2.getName();
        }

        if (MyFileSettings.getSortReverse()) {
          return firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
        } else {
          return -firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
        }
      } else {
        if(file1.isDirectory()) {
          return -1;
        } else if(file2.isDirectory()) {
          return 1;
        } else {
          // The extension is taken from the on-disk file name, so ".hidden" yields "hidden" and is
          // not counted as extensionless.
          String type1 = getExtension(file1.getName());
          String type2 = getExtension(file2.getName());

          if(type1.isEmpty() && type2.isEmpty()) {
            String firstStr = "";
            String secondStr = "";

            if(o1.getName().startsWith(".")) {
              firstStr = o1.getName().replaceFirst(".", "");
            } else {
              firstStr = o1.getName();
            }

            if(o2.getName().startsWith(".")) {
              secondStr = o2.getName().replaceFirst(".", "");
            } else {
              secondStr = o2.getName();
            }

            if (MyFileSettings.getSortReverse()) {
              return firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
            } else {
              return -firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
            }
          } else if(type1.isEmpty()) {
            //첫번째 항목이 Extension 이 없는 경우, 우선적으로 보여준다
            return -1;
          } else if(type2.isEmpty()) {
            //두번째 항목이 Extension 이 없는 경우, 우선적으로 보여준다
            return 1;
          } else {
            int percision = 0;

            // This is a case-sensitive comparison that the reverse setting does not affect: "PNG"
            // sorts before "jpg" because 'P' (80) is less than 'j' (106).
            percision = type1.compareTo(type2);
            if (percision == 0) {

              String firstStr = "";
              String secondStr = "";

              if(o1.getName().startsWith(".")) {
                firstStr = o1.getName().replaceFirst(".", "");
              } else {
                firstStr = o1.getName();
              }

              if(o2.getName().startsWith(".")) {
                secondStr = o2.getName().replaceFirst(".", "");
              } else {
                secondStr = o2.getName();
              }

              if (MyFileSettings.getSortReverse()) {
                return firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
              } else {
                return -firstStr.toLowerCase().compareTo(secondStr.toLowerCase());
              }
            } else {
                return percision;
            }
          }
        }
      }
    }

  };
  
  /**
   * Orders directories and files separately by last-modified time in milliseconds, and has no name
   * tie-break.
   */
  private static final Comparator<? super SecretFileItem> Comparator_DATE = new Comparator<SecretFileItem>() {
    @Override
    public int compare(SecretFileItem o1, SecretFileItem o2) {
      File file1 = new File(o1.getCurrentPath());
      File file2 = new File(o2.getCurrentPath());
      //폴더 파일 분리
      if(file1.isDirectory() && file2.isDirectory()) {
        // The values are boxed to Long so compareTo can be used; lastModified returns 0 for a
        // missing path.
        Long ld1 = file1.lastModified();
        Long ld2 = file2.lastModified();

        // With the setting true the comparison is negated, so newer entries come first: 2000
        // against 1000 gives -(1) = -1.
        if (MyFileSettings.getSortReverse() == true)
          return -ld1.compareTo(ld2);

        return ld1.compareTo(ld2);
      } else {
        if(file1.isDirectory()) {
          return -1;
        } else if(file2.isDirectory()) {
          return 1;
        } else {
          Long ld1 = file1.lastModified();
          Long ld2 = file2.lastModified();
          if (MyFileSettings.getSortReverse() == true)
            return -ld1.compareTo(ld2);

          return ld1.compareTo(ld2);
        }
      }
    }

  };

  /**
   * There are no instances; the class has only static members.
   */
  private SecretSortUtils() {}
  
  public static void sortList(ArrayList<SecretFileItem> list, String path, int sortType) {
    int len = 0;
    // A null or empty list returns at once and is left unchanged.
    if(list != null)
      len = list.size();
    
    if(len == 0)
      return;
  
    SecretFileItem fileItems[] = new SecretFileItem[len]; 
    // Sorting a copy lets Arrays.sort use its stable object sort, so equal items keep their input
    // order.
    list.toArray(fileItems);   
    
    // For an unknown sortType no case runs, the list is never cleared, and its order stays as it
    // was.
    switch(sortType) {
      case SecretSortUtils.SORT_ALPHA:
            Arrays.sort(fileItems, Comparator_ALPH);
        
        // The caller's own list object is refilled, so existing references see the new order.
        list.clear();
        Collections.addAll(list, fileItems);
        break;
      case SecretSortUtils.SORT_TYPE:
            Arrays.sort(fileItems, Comparator_TYPE);
        
        list.clear();
        // offset is declared once in the shared switch scope, so the later cases assign it again
        // instead of declaring it.
        int offset = 0;
        for(SecretFileItem f : fileItems) {
          // Here the directory check uses path plus "/" plus the name, not getCurrentPath. Each
          // directory is inserted at the next front slot, so directories keep their sorted order
          // ahead of all files, while files are appended in sorted order.
          File file = new File(path + "/" + f.getName());
          if(file.isDirectory()){
            list.add(offset++, f);
          } else {
            list.add(f);
          }
        }
        
        break;
      case SecretSortUtils.SORT_SIZE:
            Arrays.sort(fileItems, Comparator_SIZE);
        
        list.clear();
        offset = 0;
        for(SecretFileItem f : fileItems) {
          File file = new File(path + "/" + f.getName());
          if(file.isDirectory()){
            list.add(offset++, f);
          } else {
            list.add(f);
          }
        }
        
        break;
      case SecretSortUtils.SORT_DATE:
            Arrays.sort(fileItems, Comparator_DATE);
        
        list.clear();
        offset = 0;
        for(SecretFileItem f : fileItems) {
          File file = new File(path + "/" + f.getName());
          if(file.isDirectory()){
            list.add(offset++, f);
          } else {
            list.add(f);
          }
        }
        
        break;
    }
  }

  /**
   * Returns the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name with
   * no dot gives "".
   */
  public static String getExtension(String str) {
    if(str.lastIndexOf(".") == -1) {
      return "";
    } else {
      return str.substring(str.lastIndexOf(".")+1, str.length());
    }
  }
}
