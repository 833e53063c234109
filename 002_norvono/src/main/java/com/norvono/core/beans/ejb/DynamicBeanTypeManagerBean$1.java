package com.norvono.core.beans.ejb;

import com.norvono.core.beans.SQLDataBeanTypeProvider;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;

import java.util.Properties;

final class DynamicBeanTypeManagerBean$1 extends ThreadLocalCache {

	/**
	 * Keys must be Properties, or the cast fails. The built provider is wrapped for caching.
	 */
	protected CachedValue obtainValue( Object pConnectConfig ) {
		SQLDataBeanTypeProvider tp = DynamicBeanTypeManagerBean._access$000( ( Properties )pConnectConfig );
		return new SimpleCachedValue( tp );
	}

}
