package g3.videov2.module.uihome.tutorial.fragment

import androidx.fragment.app.Fragment

import g3.videov2.module.uihome.R

/**
 * Intro page about templates. ManagerSplash shows the page title under the pager.
 */
class IntroTemplateFragment : Fragment(R.layout.fragment_intro_template)
