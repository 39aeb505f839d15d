package g3.videoeditor.myenum

/**
 * Where the editor's clips come from: a new video (NONE), a template, a saved project or a job.
 */
enum class TypeProjectVideo {
    NONE,
    TEMPLATE,
    PROJECT,
    JOB
}
