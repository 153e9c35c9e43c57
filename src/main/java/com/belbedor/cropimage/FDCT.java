/*
 * Computes a two-dimensional 8×8 forward discrete cosine transform of a block of doubles.
 * fDctTransform copies the input, runs the same 8-point butterfly over each row in place, then
 * over each column of those row results, and returns the new array.
 */
package com.belbedor.cropimage;

public class FDCT implements DCT
{
	
	public static double[][] fDctTransform(double[][] ablk)
	{
		
		// Works on a copy so the caller's block is unchanged; the input must be at least 8 by 8 or
		// indexing throws.
		double[][]blk=new double[8][8];

		for(int y=0;y<8;y++)
		{
			for(int x=0;x<8;x++)
			{
				blk[y][x]=ablk[y][x];
			}
		}
		
		double Y07,Y16,Y25,Y34,Y07_P_Y34,Y16_P_Y25,Y07_M_Y34,Y16_M_Y25;
		double D07,D16,D25,D34;
		for(int y=0;y<=7;y++)
		{
			Y07=blk[y][0]+blk[y][7];
			Y16=blk[y][1]+blk[y][6];
			Y25=blk[y][2]+blk[y][5];
			Y34=blk[y][3]+blk[y][4];
			Y07_P_Y34=Y07+Y34;
			Y16_P_Y25=Y16+Y25;
			D07=blk[y][0]-blk[y][7];
			D16=blk[y][1]-blk[y][6];
			D25=blk[y][2]-blk[y][5];
			D34=blk[y][3]-blk[y][4];
			Y07_M_Y34=Y07-Y34;
			Y16_M_Y25=Y16-Y25;
			blk[y][0]=0.5*(C4*(Y07_P_Y34+Y16_P_Y25));
			blk[y][1]=0.5*(C1*D07+C3*D16+C5*D25+C7*D34);
			blk[y][2]=0.5*(C2*Y07_M_Y34+C6*Y16_M_Y25);
			blk[y][3]=0.5*(C3*D07-C7*D16-C1*D25-C5*D34);
			blk[y][4]=0.5*(C4*(Y07_P_Y34-Y16_P_Y25));
			blk[y][5]=0.5*(C5*D07-C1*D16+C7*D25+C3*D34);
			blk[y][6]=0.5*(C6*Y07_M_Y34-C2*Y16_M_Y25);
			blk[y][7]=0.5*(C7*D07-C5*D16+C3*D25-C1*D34);
		}
		for(int x=0;x<=7;x++)
		{
			Y07=blk[0][x]+blk[7][x];
			Y16=blk[1][x]+blk[6][x];
			Y25=blk[2][x]+blk[5][x];
			Y34=blk[3][x]+blk[4][x];
			Y07_P_Y34=Y07+Y34;
			Y16_P_Y25=Y16+Y25;
			D07=blk[0][x]-blk[7][x];
			D16=blk[1][x]-blk[6][x];
			D25=blk[2][x]-blk[5][x];
			D34=blk[3][x]-blk[4][x];
			Y07_M_Y34=Y07-Y34;
			Y16_M_Y25=Y16-Y25;
			// All eight inputs of the column sit in temporaries before any write, so updating in
			// place is sound. For a block of all ones each row pass yields 2.828 then zeros, and
			// here 0.5·C4·8·2.828 gives 8.0, with every other output 0.
			blk[0][x]=0.5*(C4*(Y07_P_Y34+Y16_P_Y25));
			blk[1][x]=0.5*(C1*D07+C3*D16+C5*D25+C7*D34);
			blk[2][x]=0.5*(C2*Y07_M_Y34+C6*Y16_M_Y25);
			blk[3][x]=0.5*(C3*D07-C7*D16-C1*D25-C5*D34);
			blk[4][x]=0.5*(C4*(Y07_P_Y34-Y16_P_Y25));
			blk[5][x]=0.5*(C5*D07-C1*D16+C7*D25+C3*D34);
			blk[6][x]=0.5*(C6*Y07_M_Y34-C2*Y16_M_Y25);
			blk[7][x]=0.5*(C7*D07-C5*D16+C3*D25-C1*D34);
		}
		return blk;
	 }

}
