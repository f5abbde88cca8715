/*
 * Kotlin two-argument function object that compares Files by last-modified time, newest first: 1
 * when the first file is older, -1 when it is newer, 0 when both are equal. invoke casts both
 * arguments to File, so any other type throws ClassCastException.
 */
package calrador.photog.future.ir.visualizer.activity;

import java.io.File;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class DateComparator extends Lambda implements Function2{

	DateComparator(){
		super(2);
	}

	public static final DateComparator INSTANCE=new DateComparator();

	public final Integer compareModified(File file1,File file2){
		if(file1.lastModified()<file2.lastModified())
			return 1;

		if(file1.lastModified()>file2.lastModified())
			return -1;

		return 0;
	}


	@Override
	public Object invoke(Object a0,Object a1){
		return compareModified((File)a0,(File)a1);

	}
}
