package g3.videov2.module.uihome.tutorial.fragment

import androidx.fragment.app.Fragment

import g3.videov2.module.uihome.R

/**
 * Intro page about filters. ManagerSplash shows the page title under the pager.
 */
class IntroFilterFragment : Fragment(R.layout.fragment_intro_filter)
