package g3.version2.themes.entities

/**
 * The theme a project uses: its category and its position in that category, as ManagerThemes
 * keeps them (position 0 is no theme).
 */
class ThemesDataSaveProject {
    var indexCateThemeSave = 0
    var positionInCateThemeSave = 0
}
