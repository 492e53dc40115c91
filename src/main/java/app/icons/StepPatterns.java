/*
 * Supplies one of twenty fixed integer sequences by position. Each call to getPattern clears the
 * shared static patterns list, builds all twenty lists afresh, appends them so that list position
 * equals the pattern number, and returns the requested one. Because new lists are built on every
 * call, a list returned earlier is no longer the one held in patterns after the next call, though
 * the earlier caller still holds its own. Every entry is a positive integer between 1 and 18.
 */
package app.icons;

import java.util.ArrayList;

public class StepPatterns {
   /**
    * Emptied and refilled with twenty lists on every getPattern call, so its contents after a call
    * never depend on earlier calls.
    */
   public static ArrayList<ArrayList<Integer>> patterns = new ArrayList();

   /**
    * Valid indexes run from 0 to 19; any other index makes patterns.get throw
    * IndexOutOfBoundsException after the rebuild. The lists are raw-typed, so the Integer element
    * type is not checked at compile time.
    */
   public static ArrayList<Integer> getPattern(int index) {
      patterns.clear();
      // Eighteen entries: ten 1s, then six 2s, then two 1s.
      ArrayList pattern0 = new ArrayList();
      pattern0.add(1); pattern0.add(1); pattern0.add(1); pattern0.add(1); pattern0.add(1); pattern0.add(1); pattern0.add(1); pattern0.add(1); pattern0.add(1); pattern0.add(1);
      pattern0.add(2); pattern0.add(2); pattern0.add(2); pattern0.add(2); pattern0.add(2); pattern0.add(2); pattern0.add(1); pattern0.add(1);
      // Eighteen entries: eight 1s, two 3s, two 2s, two 1s, then four 2s.
      ArrayList pattern1 = new ArrayList();
      pattern1.add(1); pattern1.add(1); pattern1.add(1); pattern1.add(1); pattern1.add(1); pattern1.add(1);
      pattern1.add(1); pattern1.add(1); pattern1.add(3); pattern1.add(3); pattern1.add(2); pattern1.add(2); pattern1.add(1); pattern1.add(1); pattern1.add(2); pattern1.add(2); pattern1.add(2); pattern1.add(2);
      // Twenty-one entries, of which the first fifteen are seven 1s, five 2s and three 3s.
      ArrayList pattern2 = new ArrayList();
      pattern2.add(1); pattern2.add(1); pattern2.add(1); pattern2.add(1); pattern2.add(1); pattern2.add(1); pattern2.add(1); pattern2.add(2); pattern2.add(2); pattern2.add(2); pattern2.add(2); pattern2.add(2); pattern2.add(3); pattern2.add(3); pattern2.add(3);
      pattern2.add(2); pattern2.add(1); pattern2.add(2); pattern2.add(2); pattern2.add(2); pattern2.add(2);
      // Twenty-three entries, all 1 except a single 2 at position 10, counting from 0.
      ArrayList pattern3 = new ArrayList();
      pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1);
      pattern3.add(2);
      pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1); pattern3.add(1);
      // Twenty-five entries, each 1.
      ArrayList pattern4 = new ArrayList();
      for (int i = 0; i < 25; i++) {
         pattern4.add(1);
      }
      // Twenty-three entries mixing 1, 2 and 3, ending in eight 1s followed by a 3.
      ArrayList pattern5 = new ArrayList();
      pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(1);
      pattern5.add(2); pattern5.add(3); pattern5.add(2); pattern5.add(1);
      pattern5.add(3); pattern5.add(2);
      pattern5.add(2); pattern5.add(1);
      pattern5.add(3);
      pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(1); pattern5.add(3);
      // Twenty entries, where 2 appears only at positions 9, 13 and 14.
      ArrayList pattern6 = new ArrayList();
      pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1);
      pattern6.add(2);
      pattern6.add(1); pattern6.add(1);
      pattern6.add(1); pattern6.add(2);
      pattern6.add(2);
      pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1); pattern6.add(1);
      // Twenty-six entries, each 1.
      ArrayList pattern7 = new ArrayList();
      for (int i = 0; i < 26; i++) {
         pattern7.add(1);
      }
      // Twenty-two entries of 1s and 2s, with six 2s in a row at positions 13 to 18.
      ArrayList pattern8 = new ArrayList();
      pattern8.add(1); pattern8.add(1); pattern8.add(1); pattern8.add(2); pattern8.add(1); pattern8.add(2);
      pattern8.add(1); pattern8.add(1); pattern8.add(1); pattern8.add(1); pattern8.add(1); pattern8.add(1); pattern8.add(1); pattern8.add(2); pattern8.add(2); pattern8.add(2); pattern8.add(2); pattern8.add(2); pattern8.add(2);
      pattern8.add(1); pattern8.add(1); pattern8.add(1);
      // Twenty-eight entries, of which the loop supplies the last fourteen, each 1.
      ArrayList pattern9 = new ArrayList();
      pattern9.add(2); pattern9.add(2); pattern9.add(2);
      pattern9.add(1); pattern9.add(1); pattern9.add(1);
      pattern9.add(2); pattern9.add(1); pattern9.add(1); pattern9.add(1); pattern9.add(1);
      pattern9.add(2);
      pattern9.add(1); pattern9.add(3);
      for (int i = 0; i < 14; i++) {
         pattern9.add(1);
      }
      // Forty-one entries: one 2 followed by forty 1s.
      ArrayList pattern10 = new ArrayList();
      pattern10.add(2);
      for (int i = 0; i < 40; i++) {
         pattern10.add(1);
      }
      // Forty-four entries: six 1s, six 2s, then thirty-two 1s.
      ArrayList pattern11 = new ArrayList();
      pattern11.add(1); pattern11.add(1); pattern11.add(1); pattern11.add(1); pattern11.add(1); pattern11.add(1);
      pattern11.add(2); pattern11.add(2); pattern11.add(2); pattern11.add(2); pattern11.add(2); pattern11.add(2);
      for (int i = 0; i < 32; i++) {
         pattern11.add(1);
      }
      // Twenty-five entries, and the only list that starts with 5.
      ArrayList pattern12 = new ArrayList();
      pattern12.add(5); pattern12.add(2);
      pattern12.add(1); pattern12.add(2);
      pattern12.add(1); pattern12.add(2); pattern12.add(2);
      pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1);
      pattern12.add(3); pattern12.add(3);
      pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1); pattern12.add(1);
      // Nineteen entries: 2, 2, 1, 2 followed by fifteen 1s.
      ArrayList pattern13 = new ArrayList();
      pattern13.add(2); pattern13.add(2); pattern13.add(1); pattern13.add(2);
      for (int i = 0; i < 15; i++) {
         pattern13.add(1);
      }
      // Fifteen entries: the same 2, 2, 1, 2 start, then eleven 1s.
      ArrayList pattern14 = new ArrayList();
      pattern14.add(2); pattern14.add(2); pattern14.add(1); pattern14.add(2);
      pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1); pattern14.add(1);
      // Nineteen entries with the same content as pattern13: 2, 2, 1, 2 followed by fifteen 1s.
      ArrayList pattern15 = new ArrayList();
      pattern15.add(2); pattern15.add(2); pattern15.add(1); pattern15.add(2);
      pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1); pattern15.add(1);
      pattern15.add(1); pattern15.add(1); pattern15.add(1);
      // Seventeen entries: a 2, six 1s, two 5s, six 1s, then two 4s.
      ArrayList pattern16 = new ArrayList();
      pattern16.add(2);
      pattern16.add(1); pattern16.add(1); pattern16.add(1); pattern16.add(1); pattern16.add(1); pattern16.add(1);
      pattern16.add(5); pattern16.add(5);
      pattern16.add(1); pattern16.add(1); pattern16.add(1); pattern16.add(1); pattern16.add(1); pattern16.add(1);
      pattern16.add(4); pattern16.add(4);
      // Twenty-one entries: one 2 followed by twenty 1s.
      ArrayList pattern17 = new ArrayList();
      pattern17.add(2);
      for (int i = 0; i < 20; i++) {
         pattern17.add(1);
      }
      // Seven entries, each 1, which makes this the shortest list.
      ArrayList pattern18 = new ArrayList();
      for (int i = 0; i < 7; i++) {
         pattern18.add(1);
      }
      // Fifty-five entries, and the only list holding values above 5: two 18s at positions 1 and
      // 2, followed by twenty-four entries of 4 or 5.
      ArrayList pattern19 = new ArrayList();
      pattern19.add(1); pattern19.add(18); pattern19.add(18);
      pattern19.add(5); pattern19.add(4); pattern19.add(5); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(5); pattern19.add(4);
      pattern19.add(5); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4); pattern19.add(4);
      pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(2); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1);
      pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(2); pattern19.add(1); pattern19.add(1); pattern19.add(1); pattern19.add(1);

      // The order of these adds fixes each pattern's index, so inserting or reordering one shifts
      // every later index.
      patterns.add(pattern0); patterns.add(pattern1); patterns.add(pattern2); patterns.add(pattern3); patterns.add(pattern4); patterns.add(pattern5);
      patterns.add(pattern6); patterns.add(pattern7); patterns.add(pattern8); patterns.add(pattern9); patterns.add(pattern10); patterns.add(pattern11);
      patterns.add(pattern12); patterns.add(pattern13); patterns.add(pattern14); patterns.add(pattern15); patterns.add(pattern16); patterns.add(pattern17);
      patterns.add(pattern18); patterns.add(pattern19);

      return patterns.get(index);
   }
}
