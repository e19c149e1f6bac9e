/*
 * Returns the root first, then its direct children one per call, then null. The listing happens on
 * the second call, and an empty listing ends the walk at once. A null listing leaves children
 * null, so each later call lists again and returns null while the listing stays null.
 */
package app.filewalk

import java.io.File

class TopDownFileIterator(val walker: FileWalker, rootDir: File) : FileIterator(rootDir) {
    // Iterate subfiles of current directory
    var children: Array<File>? = null

    // Current child file to iterate in children
    var index = 0

    // Already visited current directory
    var rootVisited = false

    override fun next(): File? {
        val file = root
        if (!rootVisited) {
            rootVisited = true
            return file
        } else {
            var files = children
            if (files == null || index < files.size) {
                if (files == null) {
                    children = file.listFiles()
                    files = children
                    if (files == null || files.isEmpty()) {
                        return null
                    }
                }
                val fileArr = files
                val temp = index
                index++
                val file2 = fileArr[temp]
                return file2

            } else {
                return null
            }
        }
    }


}
