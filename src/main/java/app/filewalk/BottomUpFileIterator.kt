/*
 * Returns the root's direct children one per call, then the root itself, then null. The directory
 * is listed on the first call only. When listFiles gives null, as it does for a plain file or an
 * unreadable directory, the root is the only result.
 */
package app.filewalk

import java.io.File

class BottomUpFileIterator(val walker: FileWalker, rootDir: File) : FileIterator(rootDir) {
    // Iterate subfiles of current directory
    var children: Array<File>? = null

    // Current child file to iterate in children
    var index = 0

    // Listing the current directory returned null
    var listed = false

    // Already visited current directory
    var rootVisited = false

    override fun next(): File? {
        val file = root
        if (!listed) {
            if (children == null) {
                children = file.listFiles()
                if (children == null) {
                    // This flag keeps a null listing from being retried on later calls.
                    listed = true
                }
            }
        }
        val files = children
        if (files != null) {
            if (index < files.size) {
                val fileArr = files
                val temp = index
                index++
                return fileArr[temp]
            }
            if (!rootVisited) {
                rootVisited = true
                return file
            }
            return null
        } else {
            if (!rootVisited) {
                rootVisited = true
                return file
            }
            return null
        }
    }
}
