package g3.videov2.module.uihome.tutorial.fragment

import androidx.fragment.app.Fragment

import g3.videov2.module.uihome.R

/**
 * Intro page about the video tools. ManagerSplash shows the page title under the pager.
 */
class IntroToolFragment : Fragment(R.layout.fragment_intro_tool)
