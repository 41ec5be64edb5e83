/*
 * Panel that paints a vertical two-colour gradient behind its children, drawn into an off-screen
 * image on each paint. Opaque is off, and paint draws the gradient before super.paint so that
 * child components appear on top of it. main shows it in a 100 by 100 frame.
 */
package solberel.ide.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class GradientPanel extends JPanel
{
  private Graphics2D g2d;
  private BufferedImage bimg;
  private Shape myAreaCovered;
  private Color gradColor1;
  private Color gradColor2;
  private GradientPaint gradPaint;


  public GradientPanel(Color color1, Color color2)
  {
    this.setOpaque(false);
    gradColor1 = color1;
    gradColor2 = color2;
  }

  public void paint(Graphics g)
  {
    // Recreated on every paint to match the current size
    myAreaCovered = new Rectangle2D.Float(0, 0, this.getSize().width, this.getSize().height);
    // gradColor1 sits at the bottom edge and gradColor2 at the top, with cyclic set. In the demo,
    // y=100 is gray and y=0 is white.
    gradPaint = new GradientPaint(0,this.getSize().height,gradColor1,0, 0, gradColor2, true);

    // The image is sized to the panel and cleared to the background colour before the gradient
    // fills it.
    bimg = (BufferedImage) createImage(this.getSize().width, this.getSize().height);
    g2d = bimg.createGraphics();
    g2d.setBackground(this.getBackground());
    g2d.clearRect(0,0,this.getSize().width,this.getSize().height);
    g2d.setPaint(gradPaint);
    g2d.fill(myAreaCovered);
    g2d.drawRect(0,0, this.getSize().width,this.getSize().height);
    g2d.dispose();
    g.drawImage(bimg, 0, 0, this);

    super.paint(g);
  }

  public static void main(String[] args)
  {
    JFrame frame = new JFrame();
    frame.getContentPane().add(new GradientPanel(Color.gray,Color.white));
    frame.setSize(100, 100);
    frame.setVisible(true);
    frame.addWindowListener( new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      {
        System.exit(1);
      }
    });
  }
}
