package cf.jerechat.java.internal;

import java.util.ArrayList;

public class JSON {

	public static String[][] get(String rsp) {
		// Escaped quotes are swapped for a control character so they do not toggle string
		// tracking; toArray turns them back.
		rsp = rsp.replace("\\\"", "\u0001");
		ArrayList<ArrayList<String>> strings = new ArrayList<ArrayList<String>>();
		String sub;
		int index;
		int cheight = -1;
		boolean inString = false;
		for(int i = 0; i<rsp.length(); i++) {
			
			//checks if current character is inside a string
			if(rsp.charAt(i) == '\"') {
				inString = !inString;
			}
			if(inString == false) {
			
				if(rsp.charAt(i) == '{') {
					cheight++;
				}
				if(rsp.charAt(i) == '}') {
					cheight--;
				}
				
				// Each colon at the top object level starts a new row.
				if(rsp.charAt(i) == ':' && cheight == 0) {
					strings.add(new ArrayList<String>());
				}
				
				if(rsp.charAt(i) == ':' && cheight == 1) {
					
					// Value text is taken starting two characters after the colon, skipping the
					// opening quote.
					sub = rsp.substring(i+2);
					index = sub.indexOf("\"");
					index+=i;
					
					strings.get(strings.size()-1).add(rsp.substring(i+2, index+2));
					
					
				}
				
			}
			
		}
		
		
		return toArray(strings);
	}

	private static String[][] toArray(ArrayList<ArrayList<String>> strings) {
		
		// Every row is sized from the first row, so rows must have equal length; an empty list
		// throws here.
		String[][] s = new String[strings.size()][strings.get(0).size()];
		
		for(int x = 0; x<strings.size(); x++){
			for(int y = 0; y<strings.get(0).size(); y++){
				s[x][y] = strings.get(x).get(y).replace("\u0001", "\"").replace("\\\\", "\\").replace("\\/", "/");
			}
		}
		
		return s;
	}

}
