/*
 * A Processing sketch that loops a rhythm track and, every 60 frames, takes a random line from
 * nepas.txt and shows it as a small post-it window with its own embedded applet, a random colour
 * and a block image backdrop. Each new window raises the music gain. The draw loop records each
 * window's applet and frame in tabApp and tabFrames, and once more than 20 exist it closes the
 * oldest in order. When one line is left, every recorded window is closed and the fin flag is set.
 * The imago flag then switches the embedded applets into a full-screen finale that grows
 * realite.jpg and fades in a caption.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class PENSE_BETE extends PApplet {
	
	/**
	 * The players are loaded in setup; stop() closes them before the audio library is stopped.
	 */
	Minim minim;
	AudioPlayer sample;
	AudioPlayer sample2;
	AudioPlayer sample3;
	boolean joue=false;
	
	float delai = 16000;
	float depart;
	float inc = 0.1f;
	float volume = 1.0f;
	
	FR windo;
	MyApplet ap;
	PApplet [] tabApp ;
	JFrame [] tabFrames ;
	int [] hSize ;
	int [] vSize ;
	boolean started = false;
	byte nbre=0;
	/**
	 * These are static so the nested types can place full-screen windows and random post-its from
	 * the display size.
	 */
	static int largeur;
	static int hauteur;
	String [] tableau;
	static PImage fond;
	ArrayList<String> tableaubis;
	PFont police ;
	PFont police1 ;
	Image reali;
	boolean fin=false;
	static JImagePanel imagePanel;
	boolean imago=false;
	/**
	 * Index of the oldest post-it that is still open; it only moves forward as old windows are
	 * closed.
	 */
	byte k=0;
	public String chemin;
	int leN;
	
	

	public void setup() {
		size(400, 400);
		largeur = displayWidth;
		hauteur = displayHeight;
		depart = millis();
		// The data folder path is kept so the embedded applets can build the absolute path to
		// their backdrop image.
		chemin = dataPath("");
		PImage fondini = loadImage("parpaingg.jpg");
		background(121, 121, 121);
		imageMode(CENTER);
		image(fondini, width / 2, height / 2);
		police = loadFont("Impact-72.vlw");
		police1 = loadFont("Arial-BoldMT-14.vlw");
		tableau = loadStrings("nepas.txt");
	
		tableaubis = new ArrayList();
		for (int i = 0; i < tableau.length; i++)
			tableaubis.add(tableau[i]);
		// One slot per line of the file, filled by FR.create at the index nbre.
		tabApp = new PApplet[tableau.length];
		tabFrames = new JFrame[tableau.length];
		hSize = new int[tableau.length];
		vSize = new int[tableau.length];
		textFont(police);
		textSize(36);
		fill(0);
		String s = "PENSE_BÊTE";
		text(s, width / 2 - textWidth(s) / 2, height / 2);
		minim = new Minim(this);
		sample2 = minim.loadFile("pistoletpneuma.mp3", 1024);
		sample3 = minim.loadFile("rythme.mp3", 1024);
		sample3.loop();
		sample3.setGain(volume);
	}

	public void draw() {
		// One new post-it per 60 frames, and only while fewer than tableau.length - 1 have been
		// made.
		if (frameCount % 60 == 0 && nbre < tableau.length - 1) {
			int indice = parseInt(random(tableaubis.size() - 1));
			String text = tableaubis.get(indice);
			textSize(14);
			int r = parseInt(random(30, 230));
			int g = parseInt(random(30, 230));
			int b = parseInt(random(30, 230));
			int a = parseInt(random(150, 255));
			int longu;
			boolean flag=false;
			// Two particular lines get a "NE " prefix and a line break, and their window width is
			// given its own padding instead of the usual +90.
			if (text.equals("PAS REGARDER VOISINE DE TROP LOIN AVEC JUMELLES QUAND PREND DOUCHE")){
				String texto=text;
				text="NE PAS REGARDER VOISINE DE TROP LOIN AVEC JUMELLES\nQUAND PREND DOUCHE";
				longu = (int)textWidth(texto)+30;
				flag=true;
				}
			else longu = (int)textWidth(text)+90;
			if(text.equals("PAS DIRE VOISINE ELLE AVOIR JOLI PETIT PAILLASSON")&&!flag){
				text="NE PAS DIRE VOISINE ELLE AVOIR\nJOLI PETIT PAILLASSON";
				longu = (int)textWidth(text)+140;
			}
			else if (!flag) longu = (int)textWidth(text)+90;
			// The window keeps a 1.6 aspect ratio; for example a text width of 210 gives longu 300
			// and haut parseInt(187.5) = 187.
			int haut = parseInt(longu / 1.6f);
			hSize[nbre] = longu;
			vSize[nbre] = haut;
			ap = new MyApplet(longu, haut, r, g, b, a, text, nbre);
			// The window can start a little off the top-left edge, and it never starts closer than
			// 20 pixels to the right or bottom edge.
			int xx = parseInt(random(-30, largeur - 20));
			int yy = parseInt(random(-10, hauteur - 20));
			windo = new FR(xx, yy, longu, haut, ap);
			windo.create(nbre);
			// The gain starts at 1.0 and rises 0.1 per window, so after 10 windows it is 2.0;
			// Minim gain is in decibels.
			volume=volume+inc;
			sample3.setGain(volume);
			ap = null;
			// The line is removed so it cannot be drawn again, which shrinks the pool that the
			// finale test below counts.
			tableaubis.remove(indice);
			nbre++;
			// After index 20 is created nbre is 21, so window 0 closes; from then on each new
			// window closes one, which keeps 20 open.
			if (nbre > 20) {
				JFrame fra = tabFrames[k];
				PApplet aplet = tabApp[k];
				aplet.stop();
				fra.dispose();
				k++;

			}
		}

		// With a single line left in the pool, the recorded windows are stopped and disposed, and
		// fin starts the finale.
		if (tableaubis.size() == 1) {
			for (int i = 0; i < tabFrames.length - 1; i++) {
				PApplet aplet = tabApp[i];
				JFrame fra = tabFrames[i];
				aplet.stop();
				fra.dispose();
				fin = true;
				
			}
		}

		// The imago check makes the finale run once; it also tells every embedded applet to stop
		// drawing its post-it.
		if (fin&&frameCount % 60 == 0&&!imago) {
			fond = loadImage("realite.jpg");
			fond.resize(largeur,hauteur);
			String s = "REGARDER  REALITE  EN  FACE";
			sample2.setGain(volume);
			sample2.play();
			imago=true;
			MyApplet apl = new MyApplet(largeur,hauteur, 255, 255, 255, 0, s,fond);
			windo = new FR(0,0,largeur, hauteur, apl );
			windo.update();
			fin=false;
	
		}

	}
	
	/**
	 * Builds a frame the size of the display that shows realite.jpg through JImagePanel; closing
	 * it exits the program.
	 */
	public static void creeFenetre(){
		imagePanel = new JImagePanel("data/realite.jpg");
		JFrame frame = new JFrame();
		//ett le mgae en couverture plein ecran
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(imagePanel);	
		frame.setSize(largeur, hauteur);
		frame.setLocation(0, 0);
		frame.setVisible(true);
	}
	
	/**
	 * A panel that paints one image, either stretched to the panel or centred at its own size.
	 */
	public static class JImagePanel extends JPanel
	{
		private Image image = null;
		private Boolean stretch = true;
		
		public JImagePanel(Image image)
		{
			this.image = image;
		}
		
		public JImagePanel(String path)
		{
			println(path);
			image = getToolkit().getImage(path);
		}
		
		public void setStretch(Boolean stretch)
		{
			this.stretch = stretch;
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;
			
			if(stretch)
			{
				w = this.getWidth();
				h = this.getHeight();
			}
			else
			{
				// AWT returns -1 from these size calls while the image has not loaded yet.
				w = image.getWidth(this);
				h = image.getHeight(this);
				x = (this.getWidth()-w)/2;
				y = (this.getHeight()-h)/2;				
			}
			g.drawImage(image, x, y, w, h, this);		
		}
	}

	
	
	/**
	 * Each player is closed only if it is playing, and then Minim and the applet are stopped.
	 */
	public void stop(){
		if (sample2.isPlaying()) sample2.close();        // close if playing
		if (sample3.isPlaying()) sample3.close();
		    minim.stop(); 
		    super.stop();
	}

	 /**
	  * An embedded applet used in two modes: a post-it that shows one line of text, or the finale
	  * when built with a picture.
	  */
	 protected class MyApplet extends PApplet {

		int sizeX;
		int sizeY;
		int rE;
		int gR;
		int bL;
		int aL;
		int index;
		String leTxt;
		PImage pic;
		int delai;
		int dep;
		float opaq=0;
		boolean premiere=false;
		PImage img;
		boolean petite=true;
		float inc=90;
		
        

		MyApplet(int aX, int aY, int r, int g, int b, int a, String aText,int idx) {
			sizeX = aX;
			sizeY = aY;
			rE = r;
			gR = g;
			bL = b;
			aL = a;
			leTxt = aText;
			index=idx;
			
		}
		
		MyApplet(int aX, int aY, int r, int g, int b, int a, String aText,PImage aPic) {
			sizeX = aX;
			sizeY = aY;
			rE = r;
			gR = g;
			bL = b;
			aL = a;
			leTxt = aText;
			pic=aPic;
			
			
		}
		

		public void setup() {
			size(sizeX, sizeY);
			img = loadImage(chemin+"/parpaingg.jpg");
			img.resize(sizeX,sizeY);
			background(rE, gR, bL, aL);
			
			// Sets the base text size; draw later sets its own fonts and sizes again.
			if(leTxt.equals("REGARDER REALITE EN FACE"))textSize(48);
			else textSize(14);
			// couleur rouge
			if ((rE < 30) && (gR < 30) && (bL < 30))
				fill(255, 0, 0);// couleur d'écriture au cas où
			else if ((rE > 220) && (gR > 220) && (bL > 220))
				fill(0);
			else
				fill(0);
			
			dep=millis();

		}

		public void draw() {
			if(!imago){
			background(rE, gR, bL, aL);
			
			image(img,0,0);
			textFont(police1);
			textSize(14);
			synchronized (police1) {
				text(leTxt, 10, sizeY / 2);
			}
			}
			if(imago){
				if(petite){
        			imageMode(CENTER);
        			// The picture starts at a third of its size and grows each frame; for a width
        			// of 1920 it starts at 640+144 = 784 and reaches 1920 when inc hits 800.
        			float picX=pic.width/3+inc*1.6f;
        			float picY=pic.height/3+inc;
        			image(pic,width/2,height/2,picX,picY);
        			inc++;
        			if(picX>=pic.width){
        				petite=false;
        				// The timer restarts here, so the 15-second caption fade counts from the
        				// moment the picture is full size.
        				dep=millis();
        			}
        		}
        		if(!petite){	
        			delai = 15000;
        			if(millis()<=delai+dep){
        				imageMode(CORNER);
        				image(pic,0,0);
        				// fondu d'apparition du texte
        				fill(0,0,0,opaq);
        				textFont(police);
        				textSize(72);
        				float tailleTex=textWidth(leTxt)/2;
        				text(leTxt, largeur/2-tailleTex, hauteur/2);
        				textSize(18);
        				text("A. Durand - 2015",largeur-300, hauteur-100);
        				// The opacity grows 0.5 per frame, so the caption is fully opaque after
        				// 510 frames.
        				opaq=opaq+.5f;
        			}
        			else{
        			
        			textSize(72);
        			float tailleTex=textWidth(leTxt)/2;
        			fill(0,0,0,255);
        			textFont(police);
        			text(leTxt, largeur/2-tailleTex,hauteur/2);
        			textSize(18);
        			text("A. Durand - 2015",largeur-300, hauteur-100);
        			textSize(72);
        			// After the fade the caption is drawn once at full opacity and the loop halts,
        			// leaving the final frame on screen.
        			noLoop(); 
        			}
        		}
        			
        			
				
			}
			
			}
		 
		 public String texte(){
			 return leTxt;
		 }
		 
		 public void ecoute(){
			 println("allo alllo j'écoute.....");
		 }
		 

		/**
		 * Marks the outer sketch as started; drawing is driven by init() in FR.
		 */
		public void start() {
			PENSE_BETE.this.started = true;
		}
		
		
		/**
		 * Stopping only halts this applet's draw loop; the frame is disposed by its caller.
		 */
		public void stop() {
			//Function which is called when the program terminates
			noLoop();
		
		}

		
	}

	/**
	 * Wraps an applet in its own JFrame: create() makes a post-it window, and update() makes the
	 * full-screen finale window.
	 */
	protected class FR extends JFrame {
		int xPos;
		int yPos;
		int wid;
		int heigh;
		PApplet applet;
		JFrame frame;
		JPanel panel;
		private WindowAdapter windowAdapter;
		Image pic;

		FR(int xx, int yy, int largeur, int hauteur, PApplet apl) {
			xPos = xx;
			yPos = yy;
			wid = largeur;
			heigh = hauteur;
			applet = apl;
		}
		
		FR(int xx, int yy, int largeur, int hauteur) {
			xPos = xx;
			yPos = yy;
			wid = largeur;
			heigh = hauteur;
		}
		

		/**
		 * The caller must pass the current nbre, since the applet and frame are stored at that
		 * index for later closing.
		 */
		public void create(int nbre) {
			leN=nbre;
			frame = new JFrame("POST_IT");
			// Closing a post-it stops its applet and disposes only that frame, so the program
			// keeps running.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			applet.init();
			applet.start();
			tabApp[nbre] = applet;
			tabFrames[nbre] = frame;
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					applet.stop();
					frame.dispose();
				}
			});

			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(applet, BorderLayout.CENTER);
			panel.setPreferredSize(new Dimension(wid, heigh));
			frame.setSize(wid, heigh);
			frame.setLocation(xPos, yPos);
			JFrame.setDefaultLookAndFeelDecorated(true);
			frame.setResizable(true);

			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
			

			
		}
		
		public void update(){
			
			applet.init();
			applet.start();
			frame = new JFrame("POST_IT");
			// Unlike the post-its, closing the finale window ends the program.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			JFrame.setDefaultLookAndFeelDecorated(true);
			frame.setResizable(true);
			frame.setSize(wid,heigh);
			frame.setLocation(0, 0);
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(applet, BorderLayout.CENTER);
			panel.setPreferredSize(new Dimension(wid, heigh));
			println(new File("data/realite.jpg").getAbsolutePath());
			println(new File("/data/realite.jpg").exists());
			frame.getContentPane().add(panel);
			frame.pack();
			
			
			
			// fin is cleared again so the draw loop cannot start a second finale.
			fin=false;
			frame.setVisible(true);

			
		}

		public void remove(){
			applet.stop();
			frame.dispose();
		}
		
		

	}

	static public void main(String args[]) {

		// The sketch runs full screen, and any command-line arguments are added after these
		// defaults.
		String[] appletArgs = new String[] { "--full-screen",
				"--bgcolor=#666666", "--stop-color=#cccccc", "PENSE_BETE" };
		if (args != null) {
			PApplet.main(concat(appletArgs, args));
		} else {
			PApplet.main(appletArgs);
		}
	}



}
