/*
 * One encyclopedia article as read from assets/encyclopedia.json. category is the name of the
 * category whose id is categoryId, and cover is that category's asset path; content holds the
 * body with "## " heading lines that ArticleSectionParser splits into sections.
 */
package com.example.androidemptyproject.encyclopedia

data class Article(
    val id: String,
    val categoryId: String,
    val category: String,
    val title: String,
    val summary: String,
    val content: String,
    val tags: List<String>,
    val cover: String,
)
