/*
 * Matches a result when TextUtils.matches accepts the name of any child trade item for the query;
 * a result without children never matches.
 */
package org.galnevik.jpgexplore.list.adapter;

import app.model.TradeItem;
import app.search.ranking.Result;
import app.core.lib.util.TextUtils;
import app.data.filter.TextMatcher;

final class IssueFilter implements TextMatcher<Result>
{
	@Override
	public boolean matches(Result candidate, String query)
	{
		for (TradeItem item : candidate.getChildren())
		{
			if (TextUtils.matches(item.getName(), query))
			{
				return true;
			}
		}
		return false;
	}
}
