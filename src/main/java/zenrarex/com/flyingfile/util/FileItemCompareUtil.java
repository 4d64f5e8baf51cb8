/*
 * Shared Comparator instances for sorting FileItem lists by name, size or modification time in
 * either direction, plus one by date taken. The unsuffixed ones put items whose isDot is true
 * first, then directories before files, and only then apply the key; the ones ending in 2 compare
 * the key alone. Descending versions negate the ascending result, so the dot and directory
 * grouping stays the same in both directions. Names compare case-insensitively through
 * toLowerCase, numbers through Long.compareTo.
 */
package zenrarex.com.flyingfile.util;

import java.util.Comparator;

import zenrarex.com.flyingfile.model.FileItem;

public class FileItemCompareUtil {

	//이름순 오름
	static public Comparator<? super FileItem> nameAsc = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			// Dot items lead in every grouped comparator, ascending or descending, because this
			// check runs before the key.
			if (s1.isDot() && !s2.isDot()) {
				return -1;
			} else if (s2.isDot() && !s1.isDot()) {
				return 1;
			} else {
				if (s1.isDirectory() && !s2.isDirectory()) {
					return -1;
				} else if (s2.isDirectory() && !s1.isDirectory()) {
					return 1;
				} else if (s1.isDirectory() && s2.isDirectory()) {
					// With both directories or both files only lowercased names decide; e.g. apple
					// sorts before Banana since case is ignored.
					return String.valueOf(s1.getName().toLowerCase()).compareTo(s2.getName().toLowerCase());
				} else {
					if (s1.isDirectory()) {
						return -1;
					} else if (s2.isDirectory()) {
						return 1;
					} else {
						return String.valueOf(s1.getName().toLowerCase()).compareTo(s2.getName().toLowerCase());
					}
				}
			}
		}
	};

	//이름순 내림
	static public Comparator<? super FileItem> nameDesc = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			if (s1.isDot() && !s2.isDot()) {
				return -1;
			} else if (s2.isDot() && !s1.isDot()) {
				return 1;
			} else {
				if (s1.isDirectory() && !s2.isDirectory()) {
					return -1;
				} else if (s2.isDirectory() && !s1.isDirectory()) {
					return 1;
				} else if (s1.isDirectory() && s2.isDirectory()) {
					// Negation reverses only the name order inside each group; directories b and a
					// compare with b first.
					return String.valueOf(s1.getName().toLowerCase()).compareTo(s2.getName().toLowerCase()) * -1;
				} else {
					if (s1.isDirectory()) {
						return -1;
					} else if (s2.isDirectory()) {
						return 1;
					} else {
						return String.valueOf(s1.getName().toLowerCase()).compareTo(s2.getName().toLowerCase()) * -1;
					}
				}
			}
		}
	};

	//용량순 오름
	static public Comparator<? super FileItem> sizeAsc = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			if (s1.isDot() && !s2.isDot()) {
				return -1;
			} else if (s2.isDot() && !s1.isDot()) {
				return 1;
			} else {
				if (s1.isDirectory() && !s2.isDirectory()) {
					return -1;
				} else if (s2.isDirectory() && !s1.isDirectory()) {
					return 1;
				} else if (s1.isDirectory() && s2.isDirectory()) {
					// Sizes come from FileItem.length() compared as longs, e.g. 100 before 2048.
					return Long.valueOf(s1.length()).compareTo(s2.length());
				} else {
					if (s1.isDirectory()) {
						return -1;
					} else if (s2.isDirectory()) {
						return 1;
					} else {
						return Long.valueOf(s1.length()).compareTo(s2.length());
					}
				}
			}
		}
	};

	//용량순 내림
	static public Comparator<? super FileItem> sizeDesc = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			if (s1.isDot() && !s2.isDot()) {
				return -1;
			} else if (s2.isDot() && !s1.isDot()) {
				return 1;
			} else {
				if (s1.isDirectory() && !s2.isDirectory()) {
					return -1;
				} else if (s2.isDirectory() && !s1.isDirectory()) {
					return 1;
				} else if (s1.isDirectory() && s2.isDirectory()) {
					// Largest first within directories and within files; dot items and directories
					// still lead.
					return Long.valueOf(s1.length()).compareTo(s2.length()) * -1;
				} else {
					if (s1.isDirectory()) {
						return -1;
					} else if (s2.isDirectory()) {
						return 1;
					} else {
						return Long.valueOf(s1.length()).compareTo(s2.length()) * -1;
					}
				}
			}
		}
	};

	//수정일순 오름
	static public Comparator<? super FileItem> lastModifiedAsc = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			if (s1.isDot() && !s2.isDot()) {
				return -1;
			} else if (s2.isDot() && !s1.isDot()) {
				return 1;
			} else {
				if (s1.isDirectory() && !s2.isDirectory()) {
					return -1;
				} else if (s2.isDirectory() && !s1.isDirectory()) {
					return 1;
				} else if (s1.isDirectory() && s2.isDirectory()) {
					// Smaller lastModified values sort first inside each group.
					return Long.valueOf(s1.lastModified()).compareTo(s2.lastModified());
				} else {
					if (s1.isDirectory()) {
						return -1;
					} else if (s2.isDirectory()) {
						return 1;
					} else {
						return Long.valueOf(s1.lastModified()).compareTo(s2.lastModified());
					}
				}
			}
		}
	};

	//수정일순 내림
	static public Comparator<? super FileItem> lastModifiedDesc = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			if (s1.isDot() && !s2.isDot()) {
				return -1;
			} else if (s2.isDot() && !s1.isDot()) {
				return 1;
			} else {
				if (s1.isDirectory() && !s2.isDirectory()) {
					return -1;
				} else if (s2.isDirectory() && !s1.isDirectory()) {
					return 1;
				} else if (s1.isDirectory() && s2.isDirectory()) {
					// Larger lastModified values first inside each group.
					return Long.valueOf(s1.lastModified()).compareTo(s2.lastModified()) * -1;
				} else {
					if (s1.isDirectory()) {
						return -1;
					} else if (s2.isDirectory()) {
						return 1;
					} else {
						return Long.valueOf(s1.lastModified()).compareTo(s2.lastModified()) * -1;
					}
				}
			}
		}
	};

	/**
	 * Without grouping, folders and files interleave purely by lowercased name.
	 */
	static public Comparator<? super FileItem> nameAsc2 = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			return String.valueOf(s1.getName().toLowerCase()).compareTo(s2.getName().toLowerCase());
		}
	};

	static public Comparator<? super FileItem> nameDesc2 = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			// Plain reversed name order, with no dot or directory grouping.
			return String.valueOf(s1.getName().toLowerCase()).compareTo(s2.getName().toLowerCase()) * -1;

		}
	};

	static public Comparator<? super FileItem> sizeAsc2 = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			return Long.valueOf(s1.length()).compareTo(s2.length());
		}
	};

	static public Comparator<? super FileItem> sizeDesc2 = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			// Largest length first across all items, folders and files mixed.
			return Long.valueOf(s1.length()).compareTo(s2.length()) * -1;
		}
	};

	static public Comparator<? super FileItem> lastModifiedAsc2 = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			return Long.valueOf(s1.lastModified()).compareTo(s2.lastModified());
		}
	};

	static public Comparator<? super FileItem> lastModifiedDesc2 = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			// Larger lastModified first across all items, with no grouping.
			return Long.valueOf(s1.lastModified()).compareTo(s2.lastModified()) * -1;
		}
	};

	static public Comparator<? super FileItem> sectionAsc = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem s1, FileItem s2) {
			// Negation puts larger getDateTaken values first.
			return Long.valueOf(s1.getDateTaken()).compareTo(s2.getDateTaken()) * -1;
		}
	};
}
