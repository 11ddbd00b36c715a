/*
 * Orders category items alphabetically by title without regard to case, through one shared, lazily
 * created instance.
 */
package com.fenbevio.comparator;

import com.fenbevio.item.CategoryItem;

import java.util.Comparator;

public class CategoryAzComparator implements Comparator<CategoryItem>
{
	private static CategoryAzComparator instance;
	
	public int compare(CategoryItem item1, CategoryItem item2)
	{
		String title1 = item1.getTitle();
		String title2 = item2.getTitle();
		
		// Both titles must be non-null, or this throws NullPointerException.
		return title1.compareToIgnoreCase(title2);
	}
	
    public static CategoryAzComparator getInstance()
    {
        if(instance == null)
        {
        	instance = new CategoryAzComparator();
        }
            
        return instance;
    }
}
