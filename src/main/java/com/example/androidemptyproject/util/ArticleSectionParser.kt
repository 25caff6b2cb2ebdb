/*
 * Splits an article body into sections. A line starting with "## " opens a section titled by the
 * rest of the line; text before the first such line forms a section without a title. Bodies are
 * trimmed, and a leading untitled section with an empty body is dropped.
 */
package com.example.androidemptyproject.util

object ArticleSectionParser {

    data class Section(val title: String?, val body: String)

    fun parse(markdown: String): List<Section> {
        val sections = mutableListOf<Section>()
        var title: String? = null
        val body = StringBuilder()
        fun flush() {
            val text = body.toString().trim()
            if (title != null || text.isNotEmpty()) sections += Section(title, text)
            body.clear()
        }
        markdown.lines().forEach { line ->
            if (line.startsWith("## ")) {
                flush()
                title = line.removePrefix("## ").trim()
            } else {
                body.append(line).append('\n')
            }
        }
        flush()
        return sections
    }
}
