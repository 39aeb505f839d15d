package g3.videov2.module.uihome.tutorial.fragment

import androidx.fragment.app.Fragment

import g3.videov2.module.uihome.R

/**
 * First intro page: welcome. ManagerSplash shows the page title under the pager.
 */
class IntroWelcomeFragment : Fragment(R.layout.fragment_intro_welcome)
