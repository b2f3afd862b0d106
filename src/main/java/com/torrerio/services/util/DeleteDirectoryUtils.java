/*
 * Deletes the files under a directory tree that pass a composed FileFilter, and optionally the
 * directories themselves. buildFilter combines up to three criteria: last-modified age,
 * case-insensitive path substrings and case-insensitive file-name suffixes. A file must meet all
 * of them, while directories always pass, so the recursion in deleteFiles reaches every level. The
 * deleteDirectory overloads normalise the path, fill in defaults and delegate to deleteFiles,
 * which reports whether everything it visited was removed.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

/**
 * 目录工具类。
 */
public class DeleteDirectoryUtils {

    
    /**
     * Deletes every file, then every directory that ends up empty, including the root itself.
     */
    public static void deleteDirectory(String directory) {
        deleteDirectory(directory, true, new ArrayList<String>());
    }

    public static void deleteDirectory(String directory, boolean withRoot) {
        deleteDirectory(directory, withRoot, new ArrayList<String>());
    }

    public static void deleteDirectory(String directory, List<String> ignoreSubtrees) {
        deleteDirectory(directory, 0, true, ignoreSubtrees);
    }
    public static void deleteDirectory(String directory, boolean withRoot, List<String> ignoreSubtrees) {
        deleteDirectory(directory, 0, withRoot, ignoreSubtrees);
    } 
    public static void deleteDirectory(String directory, int deleteSpanInDay) {
        deleteDirectory(directory, deleteSpanInDay, true, new ArrayList<String>());
    }

    public static void deleteDirectory(String directory, int deleteSpanInDay, boolean withRoot) {
        deleteDirectory(directory, deleteSpanInDay, withRoot, new ArrayList<String>());
    }

    public static void deleteDirectory(String directory, int deleteSpanInDay, List<String> ignoreSubtrees) {
        // Unlike the four-argument overload, this one always passes true for withRoot, so emptied
        // directories and the root are removed too.
        if (StringUtils.isNotEmpty(directory)) {
            File file = new File(directory.replaceAll("\\\\", "/"));
            if (file.exists()) {
                deleteFiles(file, buildFilter(deleteSpanInDay, null, ignoreSubtrees), true, null);
            }
        }
    }
       
    /**
     * 删除文件目录下所有满足条件的内容。
     * @param directory 指定要删除内容的目录路径。
     * @param deleteSpanInDay 指定要删除的文件距上次修改时间间隔为多少天，如指定为0，则不按修改时间进行删除筛选。
     * @param withRoot 删除目录是否包含目录本省。true表示删除目录本身及其子目录；false表示只删除目录下的文件，保留该目录及其子目录。
     * @param ignoreSubtrees 文件后缀名集合，非空时只删除以其中某个后缀结尾的文件。
     */
    public static void deleteDirectory(String directory, int deleteSpanInDay, boolean withRoot, List<String> ignoreSubtrees) {
        if (StringUtils.isNotEmpty(directory)) {
            File file = new File(directory.replaceAll("\\\\", "/"));
            if (file.exists()) {
                // ignoreSubtrees is passed in the suffix position of buildFilter. Only files whose
                // names end with one of its entries are deleted; an empty list deletes every file
                // that passes the age check.
                deleteFiles(file, buildFilter(deleteSpanInDay, null, ignoreSubtrees), withRoot, null);
            }
        }
    }   
    
    public static int deleteDirectory(String directory, int deleteSpanInDay, boolean withRoot, List<String> ignoreSubtrees,
            List<String> ignoreSuffixes) {
        AtomicInteger deleteFilesCount = new AtomicInteger(0);
        if (StringUtils.isNotEmpty(directory)) {
            File file = new File(directory.replaceAll("\\\\", "/"));
            // An empty or null path returns 0 without error, while a non-empty path that is
            // missing or is not a directory throws.
            if (file.exists() && file.isDirectory()) {
                // Here the path list and the suffix list are both applied, so a file must match at
                // least one entry of each non-empty list.
                deleteFiles(file, buildFilter(deleteSpanInDay, ignoreSubtrees, ignoreSuffixes), withRoot, deleteFilesCount);
            } else {
                throw new IllegalArgumentException("directory not exist or not directory: " + directory);
            }
        }
        return deleteFilesCount.get();
    }
    
    public static boolean deleteDirectory(File file, FileFilter filter, boolean withRoot) {
        // The caller's filter is combined with DirectoryFilter, so subdirectories are always
        // listed and recursed into even when the filter would reject them.
        return deleteFiles(file, new AnyOfFilterCollections(DirectoryFilter.INSTANCE, filter), withRoot, null);
    }

    private static boolean deleteFiles(File file, FileFilter filter, boolean withRoot, AtomicInteger deleteSuccessFileCounter) {
        // select by filter
        boolean isDirectoryCleanedCompletely = true;
        if (file != null && file.exists()) {
            // listFiles returns null for a plain file, so a file passed as the root is deleted
            // only when withRoot is true.
            File[] files = file.listFiles(filter);
            // files=null if file is not a directory
            if (files != null) {
                for (File currentFile : files) {
                    if (currentFile.isDirectory()) {
                        // withRoot is passed down, so with false every subdirectory is kept and
                        // only files go. The non-short-circuit &= keeps processing the remaining
                        // entries after a failure.
                        isDirectoryCleanedCompletely &= deleteFiles(currentFile, filter, withRoot, deleteSuccessFileCounter);
                    } else if (currentFile.isFile()) {
                        isDirectoryCleanedCompletely &= currentFile.delete();
                        if (deleteSuccessFileCounter != null) {
                            deleteSuccessFileCounter.incrementAndGet();
                        }
                    } else {
                        isDirectoryCleanedCompletely = false;
                    }
                }
            }
            
            // delete the file itself if withRoot
            return withRoot ? isDirectoryCleanedCompletely & file.delete() : isDirectoryCleanedCompletely;
        } else {
            // A null or missing path counts as already clean.
            return true;
        }
    }

    private static FileFilter buildFilter(int deleteSpanInDay, List<String> ignoreSubtrees, List<String> ignoreSuffixes) {
        List<FileFilter> filters = new LinkedList<FileFilter>();
        //按修改时间选择
        if (deleteSpanInDay > 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -deleteSpanInDay);
            Date deleteBeforeDate = cal.getTime();
            FileFilter lastModifiedBeforeFilter = new LastModifiedBeforeFilter(deleteBeforeDate);
            filters.add(lastModifiedBeforeFilter);
        }
        // 按路径所包含的字符串选择
        if (ignoreSubtrees != null && !ignoreSubtrees.isEmpty()) {
            FileFilter ignoredSubtreesFilter = new PathContainersFilter(ignoreSubtrees);
            filters.add(ignoredSubtreesFilter);
        }
        //按文件后缀名选择
        if (ignoreSuffixes != null && !ignoreSuffixes.isEmpty()) {
            FileFilter ignoredSuffixesFilter = new FileNameSuffixesFilter(ignoreSuffixes);
            filters.add(ignoredSuffixesFilter);
        }
     
        // With no criteria, AllOfFilterCollections accepts everything, so every file is selected.
        // Directories pass through DirectoryFilter regardless of age or name.
        return new AnyOfFilterCollections(DirectoryFilter.INSTANCE, new AllOfFilterCollections(filters.toArray(new FileFilter[filters.size()])));
    }
    
    public static class LastModifiedBeforeFilter implements FileFilter {
        private Date before;

        public LastModifiedBeforeFilter(Date before) {
            this.before = before;
        }

        @Override
        public boolean accept(File pathname) {
            // File.lastModified returns 0 for a missing or unreadable file, which falls before any
            // cutoff and is accepted.
            Date lastModified = new Date(pathname.lastModified());
            if (lastModified.before(before)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static class PathContainersFilter implements FileFilter {
        private List<String> ignoredSubtrees;

        public PathContainersFilter(List<String> ignoredSubtrees) {
            // The list is copied, and a path is accepted when it contains any entry, ignoring
            // case; an empty list accepts nothing.
            this.ignoredSubtrees = new ArrayList<String>(ignoredSubtrees);
        }

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getPath();
            for (String ignoredSubtree : ignoredSubtrees) {
                if (StringUtils.containsIgnoreCase(path, ignoredSubtree)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    public static class FileNameSuffixesFilter implements FileFilter {
        private List<String> subfixes;

        public FileNameSuffixesFilter(List<String> subfixes) {
            this.subfixes = new ArrayList<String>(subfixes);
            IterableUtil.iterate(this.subfixes, new IterableUtil.ModifVisitor<String>() {

                @Override
                public boolean visit(Iterator<String> iter, String subfix) {
                    // Blank entries, such as null or whitespace-only strings, are dropped. If none
                    // remain, the constructor throws IllegalArgumentException, so a list made only
                    // of blanks never reaches accept.
                    if (StringUtils.isBlank(subfix)) {
                        iter.remove();
                    }
                    return false;
                }
            });
            if (this.subfixes.isEmpty()) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean accept(File file) {
            String name = file.getName();
            for (String subfix : subfixes) {
                // Matching ignores case, so .log accepts REPORT.LOG.
                if (StringUtils.endsWithIgnoreCase(name, subfix)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class AllOfFilterCollections implements FileFilter {
        private FileFilter[] filters;

        public AllOfFilterCollections(FileFilter... filters) {
            this.filters = Arrays.copyOf(filters, filters.length);
        }

        @Override
        public boolean accept(File pathname) {
            // An empty filter array accepts every file.
            for (FileFilter filter : filters) {
                boolean accept = filter.accept(pathname);
                if (!accept) {
                    return false;
                }
            }
            return true;
        }
    }

    public static class AnyOfFilterCollections implements FileFilter {
        private FileFilter[] filters;

        public AnyOfFilterCollections(FileFilter... filters) {
            this.filters = Arrays.copyOf(filters, filters.length);
        }

        @Override
        public boolean accept(File pathname) {
            // An empty filter array accepts nothing.
            for (FileFilter filter : filters) {
                boolean accept = filter.accept(pathname);
                if (accept) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class DirectoryFilter implements FileFilter {
        public static final DirectoryFilter INSTANCE = new DirectoryFilter();

        private DirectoryFilter() {
        }

        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    }
}
