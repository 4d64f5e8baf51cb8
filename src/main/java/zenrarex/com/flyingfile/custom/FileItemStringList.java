package zenrarex.com.flyingfile.custom;

import java.util.ArrayList;

/**
 * The paths collected by FileManager.searchRecursiveAllPath.
 */
public class FileItemStringList extends ArrayList<String> {
}
