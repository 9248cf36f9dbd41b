/*
 * Registers Koin singletons so the DAO comes from the one TomatoDatabase instance and
 * StorageRepository is built on that DAO plus Context.
 */
package com.jallaro.data

import android.content.Context
import com.jallaro.data.v2.StorageRepository
import com.jallaro.data.v2.data.database.SessionDAO
import com.jallaro.data.v2.data.database.TomatoDatabase
import org.koin.dsl.module

val dataModule = module {
	single<StorageRepository> {
		StorageRepository(get<SessionDAO>(), get<Context>())
	}
	single<TomatoDatabase> {
		TomatoDatabase.getInstance(get<Context>())
	}
	single<SessionDAO>() {
		get<TomatoDatabase>().sessionDao()
	}
}
