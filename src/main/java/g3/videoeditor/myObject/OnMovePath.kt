package g3.videoeditor.myObject

/**
 * Callbacks for MovePath; each one does nothing unless it is overridden.
 */
open class OnMovePath {
    /**
     * được gọi khi bắt đầu
     *
     * @param movePath
     */
    open fun OnStart(movePath: MovePath) {}

    /**
     * được gọi mỗi frame
     *
     * @param movePath
     */
    open fun OnUpdate(movePath: MovePath) {}

    /** được gọi khi kết thúc mỗi loop  */
    open fun OnFinishLoop(movePath: MovePath, countLoop: Int) {}


    /** được gọi khi kết thúc  */
    open fun OnFinish(movePath: MovePath) {}

}
