package com.dradatro.android.common.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportTypeTest
{
	@Test
	public void sportTypeWithoutANameIsNamedAsOther()
	{
		assertEquals("Other", SportType.getSportTypeName(RuntimeEnvironment.getApplication(), 99).toString());
	}

	@Test
	public void maxSpeedFollowsTheSportGroup()
	{
		assertEquals(50f, SportType.getMaxSpeed(1), 0f);
		assertEquals(120f, SportType.getMaxSpeed(22), 0f);
		assertEquals(200f, SportType.getMaxSpeed(53), 0f);
	}
}
