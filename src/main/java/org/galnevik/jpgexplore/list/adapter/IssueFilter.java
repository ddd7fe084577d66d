package org.galnevik.jpgexplore.list.adapter;

import app.model.TradeItem;
import app.search.ranking.Result;
import core.base.app.util.TextUtil;
import app.data.filter.TextMatcher;

/**
 * A result matches when the name of any of its children contains the query. A result with no
 * children never matches.
 */
final class IssueFilter implements TextMatcher<Result>
{
	@Override
	public boolean matches(Result candidate, String query)
	{
		for (TradeItem item : candidate.getChildren())
		{
			if (TextUtil.contains(item.getName(), query))
			{
				return true;
			}
		}
		return false;
	}
}
