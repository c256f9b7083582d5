package br.org.welmeno.mileumlugares.ui.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import br.org.welmeno.mileumlugares.util.Util;

import java.util.ArrayList;
import java.util.List;

public class IndexerView extends View {

	// Largura da view
	private final int WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
	
	// Lista com os nomes das indexacoes
	private List<Section> uniqueSections;
	
	private SectionIndexer indexer;
	private Paint paint;
	private float sectionHeight;
	private ListView listView;
	
	public IndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inicializa a paint
		paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		
		// Prepara a view para o tratamento de cliques/toques
		setClickable(true);
	}

	public SectionIndexer getIndexer() {
		return indexer;
	}

	public void setIndexer(SectionedAdapter indexer) {
		this.indexer = indexer;
		
		// Preenche as sections agora que o indexer foi definido
		fillUniqueSections();
	}
	
	public ListView getListView() {
		return listView;
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Mede e configura a view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Mede o tamanho da view
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Pega a altura setada pelo pai
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Não importa a largura informada pelo pai, a view é sempre de mesma largura
		setMeasuredDimension(WIDTH, parentHeight);
	}
	
	/**
	 * Processa o evento de toque na view
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (sectionHeight > 0) {
			// Descobre a posicao vertical do toque
			int y = (int) event.getY();
			
			// Descobre o indice correspondente
			int idx = (int) (y / sectionHeight);
			
			if (listView != null && idx >= 0 && idx < uniqueSections.size()) {
				int start = uniqueSections.get(idx).position;
				listView.setSelection(start);
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Preenche a lista com os caracteres e suas posicoes
	 */
	private void fillUniqueSections() {
		// Instancia a lista
		uniqueSections = new ArrayList<Section>();
		
		// Guarda a secao atual
		String current = "";
		
		// Pega a lista de secoes do indexer
		Object[] objs = indexer.getSections();
		
		// Percorre as sections 
		for (int i = 0, l = objs.length; i < l; i++) {
			// Substitui acentos por caracteres sem acento
			String obj = Util.replaceSpecialChars(objs[i].toString());
			
			// Se alterou o indice, adiciona
			if (!current.equalsIgnoreCase(obj)) {
				current = obj;
				uniqueSections.add(new Section(indexer.getPositionForSection(i), obj));
			}
		}
	}
	
	/**
	 * Desenha os caracteres na view controlando o tamanho de cada um deles e realizando os cálculos necessários
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.BLACK);
		
		// Só continua se tiver o indexer
		if (indexer == null || uniqueSections == null || uniqueSections.size() <= 0) {
			return;
		}

		// Controla o tamanho
		int len = uniqueSections.size();
		
		// Controla o centro de cada secao (0, 1, 2, 3..)
		int center = 0;
		
		// Calcula a altura da secao
		sectionHeight = (float) getHeight() / (float) len;
		
		// Tamanho do texto
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		// Controla a altura da letra
		float top = size;
		
		paint.setTextSize(size);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		
		while (center < len) {
			// Calcula e desenha o caractere
			canvas.drawText(uniqueSections.get(center).text, WIDTH / 2, top, paint);
			
			// Avanca para a proxima secao
			top += sectionHeight;
			center++;
		}
	}
	
	/**
	 * Classe para controlar as secções de forma amigável 
	 */
	private class Section {
		int position;
		String text;
		
		public Section(int position, String text) {
			this.position = position;
			this.text = text;
		}
	}
	
}
