/*
 * One encyclopedia category: its id, name, short description, asset cover path and the number of
 * articles that name it.
 */
package com.example.androidemptyproject.encyclopedia

data class Category(
    val id: String,
    val name: String,
    val desc: String,
    val cover: String,
    val articleCount: Int,
)
