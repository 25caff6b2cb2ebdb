/*
 * Saves a bait mix session by updating or inserting it through the repository's mix DAO.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitMixSessionEntity

/** 已有 id 时更新会话，否则插入新会话；返回会话 id。 */
internal suspend fun saveMixSessionRecord(
    repository: JournalRepository,
    session: BaitMixSessionEntity,
): Long =
    if (session.id != 0L) {
        repository.mixDao.update(session)
        session.id
    } else {
        // An id of 0 marks an unsaved session, so the id returned is the insert's result.
        repository.mixDao.insert(session)
    }
