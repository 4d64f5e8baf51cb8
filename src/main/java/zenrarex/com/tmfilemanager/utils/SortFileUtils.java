/*
 * Sorts lists of files, users and teams in place by copying each list into an array, sorting that
 * array with a comparator and refilling the same list. File order is picked by one of four
 * sort-type codes, and each file comparator reads MyFileSettings.getSortReverse() on every
 * comparison to choose its direction. Names starting with a dot are compared without that dot, and
 * ties on size or type fall back to a case-insensitive name order. Users and teams are ordered by
 * leader flags, with the logged-in user placed next among users.
 */
package zenrarex.com.tmfilemanager.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

public class SortFileUtils {

    /**
     * Sort-type codes accepted by sortList; any other value leaves the list as it was.
     */
    public static final int SORT_ALPHA = 0;
    public static final int SORT_TYPE = 1;
    public static final int SORT_SIZE = 2;
    public static final int SORT_DATE = 3;

    private SortFileUtils() {
    }

    /**
     * Orders by name, ignoring case and one leading dot. With the reverse setting true the order
     * is ascending: "a" against "B" gives "a".compareTo("b") = -1, so "a" comes first; with it
     * false the sign is negated and names run descending.
     */
    private static final Comparator<? super FileItem> Comparator_ALPH = new Comparator<FileItem>() {
        public int compare(final FileItem lhs, final FileItem rhs) {
            String rLhs, rRhs;
            // replaceFirst takes a regular expression, so "." matches any character; it still
            // strips the dot because the name is known to start with one, e.g. ".notes" becomes
            // "notes".
            if (lhs.getName().startsWith(".")) {
                rLhs = lhs.getName().replaceFirst(".", "");
            } else {
                rLhs = lhs.getName();
            }
            if (rhs.getName().startsWith(".")) {
                rRhs = rhs.getName().replaceFirst(".", "");
            } else {
                rRhs = rhs.getName();
            }
            if (MyFileSettings.getSortReverse()) {
                return rLhs.toLowerCase().compareTo(rRhs.toLowerCase());
            } else {
                return -rLhs.toLowerCase().compareTo(rRhs.toLowerCase());
            }
        }
    };

    /**
     * Orders by the numeric size, using fcA = 1 when the reverse setting is true and -1 otherwise.
     * With it false, sizes 10 and 20 give 10 < 20, returning -1 * -1 = 1, so the 20-byte file
     * comes first.
     */
    private static final Comparator<? super FileItem> Comparator_SIZE = new Comparator<FileItem>() {
        public int compare(final FileItem lhs, final FileItem rhs) {
            int fcA = MyFileSettings.getSortReverse() ? 1 : -1;
            // Sizes are parsed from text, so a size that is not a plain decimal long makes
            // Long.parseLong throw NumberFormatException and stops the whole sort.
            long sizeLHS = Long.parseLong(lhs.getSize());
            long sizeRHS = Long.parseLong(rhs.getSize());
            // Equal sizes fall back to name order whose direction also follows fcA: with fcA = -1
            // the name result comes back unchanged, giving ascending names.
            if (sizeLHS == sizeRHS) {
                String rLhs, rRhs;
                if (lhs.getName().startsWith(".")) {
                    rLhs = lhs.getName().replaceFirst(".", "");
                } else {
                    rLhs = lhs.getName();
                }
                if (rhs.getName().startsWith(".")) {
                    rRhs = rhs.getName().replaceFirst(".", "");
                } else {
                    rRhs = rhs.getName();
                }
                return -rLhs.toLowerCase().compareTo(rRhs.toLowerCase()) * fcA;
            } else if (sizeLHS < sizeRHS) {
                return -1 * fcA;
            } else {
                return 1 * fcA;
            }
        }
    };

    /**
     * Orders by the text after the last dot, compared case-sensitively, using the same fcA sign as
     * the size comparator.
     */
    private static final Comparator<? super FileItem> Comparator_TYPE = new Comparator<FileItem>() {
        public int compare(final FileItem lhs, final FileItem rhs) {
            int fcA = MyFileSettings.getSortReverse() ? 1 : -1;
            String extLHS = SortFileUtils.getExtension(lhs.getName());
            String extRHS = SortFileUtils.getExtension(rhs.getName());
            // Two names without an extension are ordered by name; a name ending in a dot also
            // counts as having no extension here.
            if (extLHS.isEmpty() && extRHS.isEmpty()) {
                String rLhs, rRhs;
                if (lhs.getName().startsWith(".")) {
                    rLhs = lhs.getName().replaceFirst(".", "");
                } else {
                    rLhs = lhs.getName();
                }
                if (rhs.getName().startsWith(".")) {
                    rRhs = rhs.getName().replaceFirst(".", "");
                } else {
                    rRhs = rhs.getName();
                }
                return -rLhs.toLowerCase().compareTo(rRhs.toLowerCase()) * fcA;
            } else if (extLHS.isEmpty()) {
                return -1 * fcA;
            } else if (extRHS.isEmpty()) {
                return 1 * fcA;
            }
            int res = 0;
            // Uppercase sorts before lowercase here, so "JPG" and "jpg" form separate groups, and
            // ".bashrc" has the extension "bashrc".
            res = extLHS.compareTo(extRHS);
            // The same extension falls back to name order, e.g. "b.txt" against "a.txt" is decided
            // by the full names.
            if (res == 0) {
                String rLhs, rRhs;
                if (lhs.getName().startsWith(".")) {
                    rLhs = lhs.getName().replaceFirst(".", "");
                } else {
                    rLhs = lhs.getName();
                }
                if (rhs.getName().startsWith(".")) {
                    rRhs = rhs.getName().replaceFirst(".", "");
                } else {
                    rRhs = rhs.getName();
                }
                return -rLhs.toLowerCase().compareTo(rRhs.toLowerCase()) * fcA;
            }
            // A differing extension returns compareTo times fcA: with fcA = -1, "txt" against
            // "pdf" gives 4 * -1 = -4, so "txt" comes first.
            res = res * fcA;
            return res;
        }
    };

    /**
     * Compares the modified-date values as strings, not as parsed dates, so the order is
     * chronological only where that text sorts the same way; the reverse setting true gives
     * descending text order.
     */
    private static final Comparator<? super FileItem> Comparator_DATE = new Comparator<FileItem>() {
        public int compare(final FileItem lhs, final FileItem rhs) {

            String sModifiedDate_1 = lhs.getSModifedDate();
            String sModifiedDate_2 = rhs.getSModifedDate();
            if (MyFileSettings.getSortReverse()) {
                return -sModifiedDate_1.compareTo(sModifiedDate_2);
            } else {
                return sModifiedDate_1.compareTo(sModifiedDate_2);

            }
        }
    };

    /**
     * Puts leaders first; among non-leaders the user whose email matches LoginActivity.mUserItem
     * comes next, and all other pairs compare equal.
     */
    private static final Comparator<? super UserItem> Comparator_LEADER = new Comparator<UserItem>() {
        public int compare(final UserItem lhsUser, final UserItem rhsUser) {
            // If either side is a leader: two leaders give 0, only the left gives -1, only the
            // right gives 1.
            if (lhsUser.getLeader() || rhsUser.getLeader()) {
                return lhsUser.getLeader() ? (rhsUser.getLeader() ? 0 : -1) : 1;
            }
            if (rhsUser.getLeader()) {
                return 1;
            } else if (rhsUser.getEmail().equals(LoginActivity.mUserItem.getEmail())) {
                return 1;
            } else if (lhsUser.getEmail().equals(LoginActivity.mUserItem.getEmail())) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Places leader teams before other teams; two leaders or two non-leaders compare equal.
     */
    private static final Comparator<? super TeamItem> Comparator_TEAM = new Comparator<TeamItem>() {
        public int compare(final TeamItem lhsUser, final TeamItem rhsUser) {
            if (rhsUser.getTeamLeader()) {
                return lhsUser.getTeamLeader() ? 0 : 1;
            }
            return lhsUser.getTeamLeader() ? -1 : 0;
        }
    };

    public static void sortList(ArrayList<FileItem> list, final String path, final int sortType) {
        int size = (list != null) ? list.size() : 0;
        if (size == 0) {
            return;
        }
        // Sorting goes through an array copy, then the list is cleared and refilled, so the
        // caller's list object stays the same and ends in the new order.
        final FileItem[] array = new FileItem[size];
        list.toArray(array);
        // Arrays.sort on objects is stable, so items that compare equal keep their incoming order.
        switch (sortType) {
            case SORT_ALPHA:
                Arrays.sort(array, Comparator_ALPH);
                list.clear();
                Collections.addAll(list, array);
                break;
            case SORT_TYPE:
                Arrays.sort(array, Comparator_TYPE);
                list.clear();
                Collections.addAll(list, array);
                break;
            case SORT_SIZE:
                Arrays.sort(array, Comparator_SIZE);
                list.clear();
                Collections.addAll(list, array);
                break;
            case SORT_DATE:
                Arrays.sort(array, Comparator_DATE);
                list.clear();
                Collections.addAll(list, array);
                break;
            // An unknown sortType leaves the list untouched.
            default:
                break;
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is none: "a.tar.gz" gives "gz",
     * "README" gives "", and "name." gives "".
     */
    public static String getExtension(String filename) {
        return (filename.lastIndexOf(".") == -1) ? "" : filename.substring(
                filename.lastIndexOf(".") + 1, filename.length());
    }

    /**
     * A null or empty list returns at once; otherwise the stable sort keeps non-leaders other than
     * the logged-in user in their original relative order.
     */
    public static void sortUser(ArrayList<UserItem> list) {
        int size = (list != null) ? list.size() : 0;
        if (size == 0) {
            return;
        }
        final UserItem[] array = new UserItem[size];
        list.toArray(array);
        Arrays.sort(array, Comparator_LEADER);
        list.clear();
        Collections.addAll(list, array);
    }

    /**
     * Same in-place pattern with Comparator_TEAM: leader teams move to the front and the rest keep
     * their incoming order.
     */
    public static void sortTeam(ArrayList<TeamItem> list) {
        int size = (list != null) ? list.size() : 0;
        if (size == 0) {
            return;
        }
        final TeamItem[] array = new TeamItem[size];
        list.toArray(array);
        Arrays.sort(array, Comparator_TEAM);
        list.clear();
        Collections.addAll(list, array);
    }

}
