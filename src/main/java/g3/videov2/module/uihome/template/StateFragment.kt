/*
 * Lists lifecycle and playback states as a plain enum.
 */
package g3.videov2.module.uihome.template

enum class StateFragment{CREATE, RESUME, PAUSE, STOP, DESTROY, PLAY, BUFFERING}
