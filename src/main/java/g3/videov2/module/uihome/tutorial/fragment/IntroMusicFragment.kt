package g3.videov2.module.uihome.tutorial.fragment

import androidx.fragment.app.Fragment

import g3.videov2.module.uihome.R

/**
 * Intro page about music. ManagerSplash shows the page title under the pager.
 */
class IntroMusicFragment : Fragment(R.layout.fragment_intro_music)
