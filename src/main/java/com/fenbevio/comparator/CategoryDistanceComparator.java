/*
 * Orders category items by distance, nearest first, through one shared, lazily created instance.
 */
package com.fenbevio.comparator;

import com.fenbevio.item.CategoryItem;

import java.util.Comparator;

public class CategoryDistanceComparator implements Comparator<CategoryItem>
{
	private static CategoryDistanceComparator instance;
	
	public int compare(CategoryItem item1, CategoryItem item2)
	{
		float distance1 = item1.getDistance();
		float distance2 = item2.getDistance();
		
		// Returns 1, -1 or 0 rather than a difference. Equal distances give 0, and so does a NaN
		// distance, since both tests are then false.
		if(distance1 > distance2)
		{
			return 1;
		}
		else if(distance1 < distance2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}
	
    public static CategoryDistanceComparator getInstance()
    {
        if(instance == null)
        {
        	instance = new CategoryDistanceComparator();
        }
            
        return instance;
    }
}
