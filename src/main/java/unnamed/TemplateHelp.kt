package unnamed

object TemplateHelp {
    /** Row heights in px; a row's sizeId is an index here. */
    fun getSizes() = listOf("16", "32", "48", "64", "80", "96")
}
